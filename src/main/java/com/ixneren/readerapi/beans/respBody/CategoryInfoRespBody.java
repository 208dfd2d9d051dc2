/*
 * Category tree in three levels: CategorysBean at the top, SubBeanX below it and SubBean at the
 * bottom, each with id, level and name. Top-level entries also act as tabs through TabItem.
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.reader.ui.widget.recycler.tab.TabItem;

import java.io.Serializable;
import java.util.List;

public class CategoryInfoRespBody implements Serializable {
    public List<CategorysBean> categorys;

    /**
     * The tab label and tab id come straight from name and id; selected starts false and changes
     * only through setSelected.
     */
    public static class CategorysBean implements TabItem, Serializable {

        public String id;
        public String level;
        public String name;
        private boolean selected;
        public List<SubBeanX> sub;

        @Override
        public String getTabName() {
            return name;
        }

        public String getTabId() {
            return id;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean isSelected) {
            selected = isSelected;
        }

        /**
         * Second level, which adds imgUrl and its own sub list of third-level entries.
         */
        public static class SubBeanX implements Serializable {

            public String name;
            public String imgUrl;
            public String level;
            public String id;

            public List<SubBean> sub;

            public static class SubBean implements Serializable {

                public String level;
                public String id;
                public String name;
            }
        }
    }
}
