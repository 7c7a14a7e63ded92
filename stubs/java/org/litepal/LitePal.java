// Stand-in for org.litepal.LitePal: chooses the database that DataSupport and Connector work on.
package org.litepal;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;

public class LitePal {

    private static final String DEFAULT_NAME = "litepal";

    private static LitePalDB sUsed;
    private static LitePalDB sDefault;

    /** From now on the models are stored in db; its model tables are made when it opens. */
    public static synchronized void use(LitePalDB db) {
        sUsed = db;
    }

    /**
     * The database chosen with use(), else the one assets/litepal.xml describes (dbname,
     * version, storage and mapping entries), else "litepal" version 1 with no listed models.
     */
    public static synchronized LitePalDB currentDB() {
        if (sUsed != null) {
            return sUsed;
        }
        if (sDefault == null) {
            sDefault = readConfig(LitePalApplication.getContext());
        }
        return sDefault;
    }

    private static LitePalDB readConfig(Context context) {
        String name = DEFAULT_NAME;
        int version = 1;
        boolean external = false;
        java.util.List<String> classes = new java.util.ArrayList<>();
        InputStream in = null;
        try {
            AssetManager assets = context.getAssets();
            in = assets.open("litepal.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("dbname".equals(tag)) {
                    name = parser.getAttributeValue(null, "value");
                } else if ("version".equals(tag)) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if ("storage".equals(tag)) {
                    external = "external".equals(parser.getAttributeValue(null, "value"));
                } else if ("mapping".equals(tag)) {
                    classes.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (IOException e) {
            // no litepal.xml: the plain default below
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml cannot be read", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        LitePalDB db = new LitePalDB(name, version);
        db.setExternalStorage(external);
        for (String cls : classes) {
            db.addClassName(cls);
        }
        return db;
    }
}
