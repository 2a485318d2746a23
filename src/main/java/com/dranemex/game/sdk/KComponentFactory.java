/*
 * Keeps a map from component type numbers to class names and builds component instances from it by
 * reflection. KSDK.init calls init, which stores the Activity and registers the default entry.
 * KUser.init then asks initComponent for type KSDK.TYPE_USER. initComponent looks the name up,
 * loads the class and calls its constructor that takes an Activity, passing the Activity that KSDK
 * holds. Every failure, from an unknown type to a throwing constructor, comes back as null, so
 * callers must treat null as "no component".
 */
package com.dranemex.game.sdk;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import com.dranemex.helper.utils.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KComponentFactory {
    // 支持的组件信息，支持类型以及对应的实现类的完整反射名
    private Map<Integer, String> supportedComponents = new HashMap<Integer, String>();

    // 初始化传递进来的 Context
    private Activity mActivity;

    private KComponentFactory() {

    }

    public static KComponentFactory instance = null;

    /**
     * Lazily creates the single factory on first call, so all callers share one registry.
     */
    public static KComponentFactory getInstance() {
        if (instance == null) {
            instance = new KComponentFactory();
        }

        return instance;
    }

    /**
     * Must run before initComponent, or the registry is empty and every type is rejected; calling
     * it again only rewrites the same entry.
     */
    public void init(Activity context) {
        mActivity = context;
        loadDefaultComponentInfo();
    }

    /**
     * 判断给定的组件类型是否被支持。
     */
    private boolean isSupportComponent(int type) {
        return supportedComponents.containsKey(type);
    }

    /**
     * 获取组件类型对应的组件名称。
     */
    private String getComponentName(int type) {
        if (isSupportComponent(type)) {
            return supportedComponents.get(type);
        } else {
            return null;
        }
    }

    /**
     * 工厂初始化组件。
     *
     * 如果type字段对应的Component是“支持的”,则初始化该Component并返回这个Component的实例对象。
     */
    public Object initComponent(int type) {
        try {
            // For example type 2 has no entry, so it is logged under the tag KSDK and null is
            // returned.
            if (!isSupportComponent(type)) {
                Log.e("KSDK", "the config of TQSDK is not support plugin type "
                        + type);
                return null;
            }

            // Type 1 resolves to com.dranemex.helper.UserHandler; if that class cannot be loaded,
            // the outer catch prints the trace and returns null.
            @SuppressWarnings("rawtypes")
            Class componentClass = Class.forName(getComponentName(type));

            try {
                // Passes KSDK's Activity rather than mActivity; both are the same object when
                // KSDK.init drives the setup. Any reflection error, such as a missing Activity
                // constructor or an exception thrown inside it, is swallowed here and yields null
                // without logging.
                return componentClass.getDeclaredConstructor(Activity.class)
                        .newInstance(KSDK.getInstance().getContext());
            } catch (Exception e) {
                return null;
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the user component is registered by default: type 1 maps to
     * com.dranemex.helper.UserHandler.
     */
    private void loadDefaultComponentInfo(){
        supportedComponents.put(KSDK.TYPE_USER, "com.dranemex.helper.UserHandler");
    }

    /**
     * 从 ksdk_plugin_config.xml 中读取关于组件的配置
     * */
    private void loadComponentInfo() {
        String fileText = KTools.readFromAssets("ksdk_plugin_config.xml");
        Logger.i("plugin info:", fileText);
        XmlPullParser mPullParser = Xml.newPullParser();
        try {
            mPullParser.setInput(new StringReader(fileText));
            int event = mPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("plugin".equals(mPullParser.getName())) {
                            String name = mPullParser.getAttributeValue(0);
                            int type = Integer.parseInt(mPullParser.getAttributeValue(1));
                            supportedComponents.put(type, name);
                            Log.i("ksdk_plugin", " plugin : " + type + " ; name : " + name);
                        }
                        break;
                }
                event = mPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
