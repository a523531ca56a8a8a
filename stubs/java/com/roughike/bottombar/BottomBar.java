package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BottomBar library's BottomBar: a row of tabs read from the xml resource that
 * the layout names in app:bb_tabXmlResource, a {@code <tabs>} element holding one
 * {@code <tab id="@+id/..." icon="@drawable/..." title="@string/..."/>} per tab (title may also be
 * plain text). The first tab starts selected. Whenever another tab becomes selected, by a tap or
 * by setDefaultTab / setDefaultTabPosition, the OnTabSelectListener is told its id.
 */
public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private BottomBarTab currentTab;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int barColor = getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) getBackground()).getColor() : Color.TRANSPARENT;
        int tabXmlResource = resourceValue(attrs, "bb_tabXmlResource");
        if (tabXmlResource != 0) {
            readTabs(tabXmlResource, barColor);
        }
        if (!tabs.isEmpty()) {
            selectTab(tabs.get(0));
        }
    }

    /**
     * Reports the current tab to the listener at once, then every later change of tab.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (currentTab != null) {
            listener.onTabSelected(currentTab.getId());
        }
    }

    /** Selects the tab with this id. */
    public void setDefaultTab(int tabId) {
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == tabId) {
                selectTab(tab);
                return;
            }
        }
    }

    public void setDefaultTabPosition(int position) {
        selectTab(tabs.get(position));
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    public BottomBarTab getCurrentTab() {
        return currentTab;
    }

    private void selectTab(BottomBarTab tab) {
        if (tab == currentTab) {
            return;
        }
        if (currentTab != null) {
            currentTab.setSelected(false);
        }
        tab.setSelected(true);
        currentTab = tab;
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tab.getId());
        }
    }

    private void readTabs(int tabXmlResource, int barColor) {
        XmlResourceParser parser = getResources().getXml(tabXmlResource);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                int id = resourceValue(parser, "id");
                int icon = resourceValue(parser, "icon");
                int titleResource = resourceValue(parser, "title");
                String title = titleResource != 0 ? getContext().getString(titleResource) : value(parser, "title");
                final BottomBarTab tab = new BottomBarTab(getContext(), id, icon, title, barColor);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectTab(tab);
                    }
                });
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                tabs.add(tab);
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read the tabs of the bottom bar", e);
        } finally {
            parser.close();
        }
    }

    /** The resource an attribute refers to, found by name whatever its namespace; 0 if none. */
    private static int resourceValue(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    private static String value(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }
}
