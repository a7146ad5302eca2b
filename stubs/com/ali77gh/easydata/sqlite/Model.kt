// Part of the easydata replacement (EasyTable.kt).
package com.ali77gh.easydata.sqlite

interface Model {
    val id: String
}
