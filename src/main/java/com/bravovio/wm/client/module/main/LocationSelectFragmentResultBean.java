/*
 * Process-wide holder of a Context, used to read text files from the app's assets; init must be
 * called before getFromAssets.
 */
package com.bravovio.wm.client.module.main;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class LocationSelectFragmentResultBean {


    private Context mContext;


    public static LocationSelectFragmentResultBean instans = new LocationSelectFragmentResultBean();

    public void init( Context context ){
        this.mContext = context;
    }

    /**
     * Reads the asset into a buffer sized by available() with a single read and decodes it as
     * UTF-8. Any failure, including init not yet called, is printed and the empty string is
     * returned. The stream is closed whenever it was opened.
     */
    public String getFromAssets(String fileName){
        String Result = "";
        InputStream in = null;
        try {
            in = mContext.getResources().getAssets().open(fileName);
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            Result = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Result;
    }


}
