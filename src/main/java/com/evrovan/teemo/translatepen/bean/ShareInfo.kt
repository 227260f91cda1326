/*
 * Read-only holder for the six text fields describing one share.
 */
package com.evrovan.teemo.translatepen.bean

class ShareInfo(val title: String, val desc: String, val url: String, val musicUrl: String, val content: String, val picUrl: String)
