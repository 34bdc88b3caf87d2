/*
 * Maps integer type codes to DataType constants by ordinal through one shared instance, either one
 * code at a time or over a whole list.
 */
package com.talletia.backup.utils;

import com.talletia.backup.composer.DataType;
import com.talletia.backup.composer.ComposerFactory;

import java.util.ArrayList;

public class TypeConvertClass
{
	/*单例实例*/
    private static final TypeConvertClass mInstance = new TypeConvertClass();
	
	/**
	 * 单例模式
	 */
	private TypeConvertClass()
	{		
	}
	
	/**
	 * 单例模式
	 */
	public static TypeConvertClass getInstance()
	{
		return mInstance;
	}
    
    /**
     * int类型数组转换为DataType类型数组 
     * 
     * @param tmpList int值列表
     * @return DataType 值列表
     */
    public ArrayList<DataType> converIntArrayToEnumArray(ArrayList<Integer> tmpList){
        ArrayList<DataType> appList = new ArrayList<DataType>();
        for (int i = 0; i < tmpList.size(); i++){
            // Output keeps the input order, one DataType per integer.
            appList.add(intConvertToEnum(tmpList.get(i)));
        }
        return appList;
    }
    
    /**
     * int类型转换为DataType类型，越界时返回NONEAPP
     * 
     * @param type int值
     * @return DataType 值
     */
    public DataType intConvertToEnum(int type) {
        DataType[] enumArrary = DataType.values();
        // Indexes by ordinal: with three constants, 1 gives the second one, and 3 or more gives
        // NONEAPP.
        return (type < enumArrary.length ? enumArrary[type] : DataType.NONEAPP);
    }
    
}
