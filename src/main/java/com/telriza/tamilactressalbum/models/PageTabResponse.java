/*
 * Reply shape for getTabItems: a list of PageTab tabs and a nested result of the same class, both
 * read-only here.
 */
package com.telriza.tamilactressalbum.models;

import java.util.List;

public class PageTabResponse {
        private PageTabResponse result;
        private List<PageTab> tabs;

        public PageTabResponse getResult() {
            return result;
        }

        public List<PageTab> getTabs() {
            return tabs;
        }
}
