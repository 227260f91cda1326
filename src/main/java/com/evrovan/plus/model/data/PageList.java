/*
 * Holds a list of items of any kind.
 */
package com.evrovan.plus.model.data;

import java.util.List;

public class PageList {
    /**
     * Raw List, so element types are not checked and readers must cast each item.
     */
    public List items;
}
