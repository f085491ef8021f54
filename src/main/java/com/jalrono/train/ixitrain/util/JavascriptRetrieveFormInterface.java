/*
 * Object whose two @JavascriptInterface methods can be called from page JavaScript in a WebView.
 * setValue takes a "username|password" string, keeps it in value and writes its two parts to the
 * given preferences; setTrainData cuts the brace-enclosed part out of page text into data.
 * getInterfaceName returns the fixed name RetrieveFormJS.
 */
package com.jalrono.train.ixitrain.util;

import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

public class JavascriptRetrieveFormInterface {

    private static final String TAG = "JavascriptRetrieveInterface";

    private final String interfaceName = "RetrieveFormJS";
    private SharedPreferences preferences;
    private String value;
    private ResponseCallback callbacks;
    String data = "";


    public JavascriptRetrieveFormInterface(SharedPreferences preferences){
        this.preferences = preferences;
    }

    public void setResponseCallbacks(ResponseCallback callbacks){
        this.callbacks = callbacks;
    }

    @JavascriptInterface
    public void setValue(String value){
        this.value = value;
        try {
            // Only non-empty text holding '|' is saved: "abc|def" stores abc and def, while "abc|"
            // splits into one part, so reading parts[1] throws, the catch swallows it and nothing
            // is committed.
            if(this.value != null && !"".equals(value)) {
                if(value.indexOf("|") >= 0) {
                    String[] parts = this.value.split("\\|");

                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("USERNAME", parts[0]);
                    edit.putString("PASSWORD", parts[1]);
                    edit.commit();
                }
            }
        } catch (Exception e) { }
    }

    public String getValue(){
        return value;
    }

    public String getInterfaceName(){
        return interfaceName;
    }

    @JavascriptInterface
    public void setTrainData(String value) {
        try {
            // Keeps the text from the first '{' through the last '}': "cb({\"a\":1});" leaves
            // {"a":1} in data. With no '{' the substring call throws and data keeps its earlier
            // value.
            String temp = value.substring(value.indexOf("{"));
            data = temp.substring(0,temp.lastIndexOf("}") + 1);
        }catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public static  interface ResponseCallback{
    }

}
