/*
 * Saves objects as JSON files under AppConfig.DATA_DIR with Gson and reads them back into a given
 * class. The one-argument forms name the file after the simple class name, so save(new Foo())
 * writes Foo.json and load(Foo.class) reads it back. Saving holds the class lock; loading does
 * not, and any read or parse exception is printed and yields null.
 */
package com.ixneren.reader.ui.util;

import com.ixneren.readerapi.file.CommonFile;
import com.google.gson.Gson;
import com.iwanvi.common.AppConfig;
import com.iwanvi.common.network.ErrorMsgException;

import java.io.UnsupportedEncodingException;
import java.util.ConcurrentModificationException;

/**
 * 永久本地保存Json字符串对象
 */
public class JsonFileStore {

    /**
     * 简单保存Json字符串
     *
     * @param obj
     *            自定义类的对象
     * @return void
     */
    public static void save(Object obj) {
        // obj must not be null, because its class supplies the file name.
        save(obj, obj.getClass().getSimpleName() + ".json");
    }

    /**
     * 简单读取Json数据，并转化为Gson对应的类(不能有泛型)
     *
     * @param cls
     *            自定义类
     * @return Object
     */
    @SuppressWarnings("unchecked")
    public static Object load(Class<?> cls) {
        return load(cls, cls.getSimpleName() + ".json");
    }

    synchronized public static void save(Object obj, String fileName) {

        // A null object or file name writes nothing and reports nothing.
        if (obj != null && fileName != null) {
            try {
                // 写到本地文件中
                CommonFile.writeFile(AppConfig.DATA_DIR + "/" + fileName, new Gson().toJson(obj).getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取Json数据，并转化为Gson
     *
     * @param cls
     *            自定义类
     * @param fileName
     *            保存的文件名
     * @return Object
     */
    @SuppressWarnings("unchecked")
    public static Object load(Class<?> cls, String fileName) {
        Object obj = null;
        if (cls != null && fileName != null) {
            try {
                String jsonOut = CommonFile.readFile(AppConfig.DATA_DIR + "/" + fileName, "utf-8");
                // The caller casts the result; an exception here leaves obj null.
                obj = new Gson().fromJson(jsonOut, cls);
            } catch (ErrorMsgException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
