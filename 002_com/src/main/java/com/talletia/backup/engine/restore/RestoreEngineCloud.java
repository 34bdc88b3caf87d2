/*
 * Prepares a cloud restore. setupComposer unzips the downloaded package from filePath into path
 * and reads each app subfolder's num.info to learn how many records to restore. It then turns the
 * server's backupinfo.xml into a local backup.xml that carries those counts, and loads version
 * info from the same folder. Only after that does it hand over to the base engine's setup. The
 * unzip must finish first because every later step reads the files it extracts.
 */
package com.talletia.backup.engine.restore;

import android.content.Context;

import com.talletia.backup.cloudbackup.codec.Zip;
import com.talletia.backup.common.Logging;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.engine.XMLRemToLoc;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 恢复引擎类
 * 
 */
public class RestoreEngineCloud extends RestoreEngine {
	/**
	 * 恢复时需要的各App数据信息(名称，个数)
	 */
	public static class ItemInfo {
		/**
		 * App名称
		 */
		public String name = "";
		/**
		 * App数据项个数
		 */
		public int count = 0;
	}

	public RestoreEngineCloud(Context context, IProgressReporter reporter,
			String strDstDir) {
		super(context, reporter, strDstDir);
	}

	public RestoreEngineCloud(Context context, IProgressReporter reporter,
			String strDstDir, String strSrcDir) {
		super(context, reporter, strDstDir, strSrcDir);
	}

	
	protected void startComposer() {
		super.startComposer();
	}

	/**
	 * 根据各目录下的num.info信息获取各App需要还原的数据条数
	 * @param filePath
	 * @return 各App的名称及需要还原的数据条数
	 */
	private List<ItemInfo> getItemCounsFromFileNumInfo(String filePath) {
		List<ItemInfo> listOfBakItem = new ArrayList<ItemInfo>();
		// 从文件路径 filePath 建立 文件目录<br>
		File file = new File(filePath);
		// 获得目录列表
		File[] dirs = file.listFiles();
		// Only subdirectories that hold a num.info add an entry; plain files and folders without
		// it are skipped.
		for (File dir : dirs) {
			// 是文件夹
			if (dir.isDirectory()) {
				// path = 子目录路径 + File.separator + "num.info"
				String path = dir.getPath() + File.separator
						+ "num.info";
				// 从文件路径 path 建立 文件目录<br>
				File fileNum = new File(path);
				// num.info 存在
				if (fileNum.exists()) {
				
					BufferedReader reader = null;
					// BufferedReader 提供通用的缓冲方式文本读取，可以指定缓冲的大小
					try {
						
						reader = new BufferedReader(new FileReader(fileNum));
						// 只读入第一行
						String tempString = reader.readLine();
				
						// 文件内容不为空
						if (tempString != null) {
							
							// 本次所需恢复的 APP 数据信息
							ItemInfo stappinfo = new ItemInfo();
						
							// APP 名称
							stappinfo.name = dir.getName();
							// App 数据 项 个数
							stappinfo.count = Integer.parseInt(tempString);
							// 加入结果列表
							listOfBakItem.add(stappinfo);
						}
					} catch (Exception e) {
						// 打印 异常 log
						if (e != null) {
							Logging.d("Exception:" + e.getMessage());
						}
					} finally {
				
						if (reader != null) {
							try {
								
								// IO 关闭
								reader.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}

		return listOfBakItem;
	}


	/**
	 * 恢复前的准备，解压备份文件包，并产生本地xml
	 */
	protected boolean setupComposer(List<BackupParameter> backupList) {
		Logging.d("RestoreEngineCloud setupComposer");
		// 创建压缩类
		Zip zip = new Zip();
	
		// 解压 ZIP 文件
		try {
			zip.unzip(filePath, path);
			Logging.d("unzip Restore data to Dir:" + path);
		} catch (IOException e1) {
		
			// 打印 异常 log
			e1.printStackTrace();
		
			Logging.e("unzip Restore data failed.");
			return false;
		}
		// Checked after the unzip, so a cancel during extraction stops before any XML is written
		// or the base setup runs.
		if (isCancel) {
			// 已取消
			Logging.d("setComposer caneled");
			return false;
		}
		// 读取各App需要还原的数据条数
		List<ItemInfo> listOfBakItem = getItemCounsFromFileNumInfo(path);
		// Must follow the count reading, since the local XML is written from those counts.
		createLocalXML(path, listOfBakItem);
		// 读取版本信息
		VersionInfo3G.getInstance().readVerInfoFromXml(path);
		return super.setupComposer(backupList);
	}

	protected void transDataBeforeRestore() {
	
	}

	/**
	 * 根据服务器备份的xml和各App需要还原的数据个数产生一份本地的xml
	 * @param path
	 * @param listOfBakItem
	 */
	private void createLocalXML(String path, List<ItemInfo> listOfBakItem) {
		String remXmlPath = path + File.separator + "backupinfo.xml";

		XMLRemToLoc xml = new XMLRemToLoc();
		// 解析 服务器 备份 备份信息文件<br>
		if (xml.parse(remXmlPath)) {
			// backup.xml is written only when backupinfo.xml parses; otherwise no local file is
			// produced and setup goes on without reporting it.
			String locXmlPath = path + File.separator + "backup.xml";

			xml.writeFileData(locXmlPath, listOfBakItem);
		}

	}

}
