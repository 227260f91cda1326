/*
 * An empty abstract base for RecyclerView item decorations; it adds no behavior.
 */
package com.evrovan.teemo.translatepen.business.interests.adapter

import android.support.v7.widget.RecyclerView

abstract class GridDecoration : RecyclerView.ItemDecoration () {

}
