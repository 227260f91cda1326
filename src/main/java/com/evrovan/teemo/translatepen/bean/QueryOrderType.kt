/*
 * Ascending or descending order of a cloud session list query.
 */
package com.evrovan.teemo.translatepen.bean

enum class QueryOrderType { Asc, Desc }
