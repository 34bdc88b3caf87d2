/*
 * An activity that backs up the phonebook, SMS, MMS and call history entries for a list of phone
 * numbers passed in through the intent. getDataFromActivity reads the numbers, and loadData then
 * asks a composer for each of the four types how many items and bytes match them. initData turns
 * those counts into clickable Data entries. createBackupParameter turns the chosen entries into
 * backup parameters and drops an empty marker file in the backup folder. The numbers must be read
 * before loadData runs, and loadData must fill friendTypeList before initData reads it.
 */
package com.talletia.backup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.engine.BackupParameter.PhoneNumberParameter;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FriendsDetailActivity extends DataDetailBackupActivity {

    /**
     * Name of the empty marker file written inside the backup folder when numbers were supplied.
     */
    private static final String CONTACT_FILE_NAME = "contactBackup";
    private List<Friend> friendTypeList = new ArrayList<Friend>();
    private ArrayList<String> contactNumber;
    /**
     * loadData walks this array in order, so the entries keep this order.
     */
    private DataType[] dataType =
            {DataType.PHONEBOOK, DataType.SMS, DataType.MMS, DataType.CALLHISTORY};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout CheckBoxLL = (LinearLayout) findViewById(R.id.check1LinearLayout);
        // INVISIBLE hides the row but keeps its space in the layout.
        CheckBoxLL.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        for (Friend itme : friendTypeList) {
            Data data =
                    new Data(this, itme.getType(), itme.getNumber(), itme.getSize(),
                            ResArray[dataList.size()]);
            dataList.add(data);
            data.getCircle().setOnClickListener(this);

        }
    }

    protected void loadData() {
        for (int i = 0; i < dataType.length; i++) {
            PhoneNumberParameter param = new PhoneNumberParameter(contactNumber);
            BackupParameter backupparameter = new BackupParameter(dataType[i], param);
            Composer composer =
                    ComposerFactory.createBackupComposerEntity(backupparameter, this);
            // The composer's item count and byte size become the numbers shown for this type.
            friendTypeList.add(new Friend(dataType[i], composer.getTotalNum(), composer.getSize()));
        }
    }

    protected void getDataFromActivity() {
        Intent intent = getIntent();
        // The list may be null; createBackupParameter then skips the marker file.
        contactNumber = intent.getExtras().getStringArrayList("NUMBER");
    }

    protected void createBackupParameter(List<Data> selectedDataList) {
        int selectedCount = selectedDataList.size();
        // All selected types go into typeList1 and one thread, so typeList2 stays empty.
        this.threadCount = 1;
        typeList1 = new ArrayList<BackupParameter>();
        typeList2 = new ArrayList<BackupParameter>();
        PhoneNumberParameter phoneNumberParam = new PhoneNumberParameter(contactNumber);
        for (int i = 0; i < selectedCount; i++) {
            totalNumber += selectedDataList.get(i).getNumber();
            DataType type = selectedDataList.get(i).getDataType();
            typeList1.add(new BackupParameter(type, phoneNumberParam));
        }
        if (contactNumber != null) {
            String path = PathInfo.getDataFullPath() + mstrName;
            CommonFunctionsFile.mkSdDir(path);
            // For example, data path "/backup/" and name "b1" give "/backup/b1/contactBackup".
            path = path + "/" + CONTACT_FILE_NAME;
            createFlagFile(path);
        }

    }

    private void createFlagFile(String path) {
        File f;
        try {
            f = new File(path);
            // An existing file is left as it is, and an IOException is only logged.
            f.createNewFile();

        } catch (IOException e) {
            Logging.d(e.getMessage());
        }
    }

    /**
     * Holds one data type's matching item count and byte size for the numbers.
     */
    public class Friend {

        private DataType type;
        private int number;
        private long size;

        public Friend(DataType type, int number, long size) {
            this.type = type;
            this.number = number;
            this.size = size;
        }

        public DataType getType() {
            return type;
        }

        public int getNumber() {
            return number;
        }

        public long getSize() {
            return size;
        }
    }

}
