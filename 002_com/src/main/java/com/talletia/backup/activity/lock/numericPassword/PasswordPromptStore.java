/*
 * Saves and reloads the numeric-lock prompt as a text file in the StoragePaths directory, named by
 * the backup info name plus ".prompt". writePrompt copies the prompt from LockPreferences into
 * that file, and readPrompt reads it back for the same name. Both methods catch I/O errors and
 * only print them, so callers never get an exception; readPrompt signals failure by returning
 * null.
 */
package com.talletia.backup.activity.lock.numericPassword;

import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.StoragePaths;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class PasswordPromptStore
{
    private static final String PROMPT_SUFFIX = ".prompt";
    
    public static void writePrompt(String backupInfoName)
    {
        String prompt = LockPreferences.getNumbericPrompt(BackupApplication.getAppContext());
        // When no prompt is saved, nothing is written, and an existing file with the same name is
        // left untouched.
        if(prompt != null)
        {
            Writer writer = null;
            try
            {
                // The name is appended directly to this path, so the path must end with a
                // separator; for example "dir/" plus "info" gives "dir/info.prompt".
                String path = StoragePaths.getDirectoryPath();
                FileUtils.makeDirs(path);
                // The file is written in the platform default charset.
                writer = new OutputStreamWriter(new FileOutputStream(path + backupInfoName + PROMPT_SUFFIX), Charset.defaultCharset());
                writer.write(prompt);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // The writer is closed even after a failed write, as long as it was opened.
            if(writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static String readPrompt(String backupInfoName)
    {
        String prompt = null;
        // The reader is null when the file cannot be opened, and then the method returns null.
        BufferedReader reader = FileHelper.openReader(StoragePaths.getDirectoryPath() + backupInfoName + PROMPT_SUFFIX);
        
        if(reader != null)
        {
            StringBuffer sb = new StringBuffer();
            try
            {
                String line = reader.readLine();
                while (line != null)
                {
                    // Line breaks are dropped when joining, so a stored prompt of "a" and "b" on
                    // two lines comes back as "ab".
                    sb.append(line);
                    line = reader.readLine();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            if(reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
            // An empty file gives null rather than an empty string.
            if(sb.length() > 0)
            {
                prompt = sb.toString();
            }
        }
        
        return prompt;
    }
}
