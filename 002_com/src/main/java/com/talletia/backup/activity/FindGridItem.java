package com.talletia.backup.activity;

/**
 * One entry of a Find page grid: its title and icon resources and the type code that
 * FindPagerController.handleItemType switches on.
 */
class FindGridItem
{
    private final int title;
    private final int image;
    private final int type;

    FindGridItem(FindPagerController owner, int title, int image, int type)
    {
        this.title = title;
        this.image = image;
        this.type = type;
    }

    int getTitle()
    {
        return title;
    }

    int getImage()
    {
        return image;
    }

    int getType()
    {
        return type;
    }
}
