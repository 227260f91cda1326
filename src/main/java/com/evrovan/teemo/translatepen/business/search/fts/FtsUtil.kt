package com.evrovan.teemo.translatepen.business.search.fts

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.io.File

/**
 * The full-text index of the sessions: one row a session in an SQLite database in the dictionary folder. A keyword is split
 * into Han characters and runs of letters or digits, and an entry matches when every segment occurs in its title, summary,
 * address or labels.
 */
object FtsUtil {
    private var db: SQLiteDatabase? = null
    private val columns = arrayOf("id", "title", "summary", "address", "label", "updatedAt", "local")

    /** Opens (or creates) the index under dir; 0 when it is ready. */
    @Synchronized
    fun initFts3(dir: String): Int = try {
        db = SQLiteDatabase.openOrCreateDatabase(File(dir, "fts.db"), null).apply {
            execSQL("CREATE TABLE IF NOT EXISTS fts (id TEXT PRIMARY KEY, title TEXT, summary TEXT, address TEXT, label TEXT, updatedAt TEXT, local TEXT)")
        }
        0
    } catch (e: Exception) {
        -1
    }

    fun getSegmentationResult(key: String): ArrayList<String>? =
            Regex("\\p{IsHan}|[\\p{L}\\p{N}]+|\\S").findAll(key).map { it.value }.toCollection(ArrayList()).takeIf { it.isNotEmpty() }

    fun searchFtsEntitiesByKeyword(key: String): ArrayList<FtsEntity>? {
        val segs = getSegmentationResult(key.toLowerCase())?.filter { it.any(Char::isLetterOrDigit) } ?: return null
        val where = segs.joinToString(" AND ") { "lower(title || ' ' || summary || ' ' || address || ' ' || label) LIKE ? ESCAPE '\\'" }
        val args = segs.map { "%" + it.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%" }
        return query(where.ifEmpty { null }, args.toTypedArray())
    }

    fun getFtsEntityById(id: String): ArrayList<FtsEntity>? = query("id = ?", arrayOf(id))?.takeIf { it.isNotEmpty() }

    fun deleteFtsTableById(id: String) {
        db?.delete("fts", "id = ?", arrayOf(id))
    }

    fun insertList2FtsTable(list: List<FtsEntity?>) {
        val d = db ?: return
        list.filterNotNull().forEach {
            val values = ContentValues()
            listOf(it.id, it.title, it.summary, it.address, it.label, it.updatedAt, it.local).forEachIndexed { i, v -> values.put(columns[i], v) }
            d.insertWithOnConflict("fts", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    private fun query(where: String?, args: Array<String>): ArrayList<FtsEntity>? {
        val d = db ?: return null
        d.query("fts", columns, where, args, null, null, null).use { c ->
            val result = ArrayList<FtsEntity>()
            while (c.moveToNext()) result.add(FtsEntity(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)))
            return result
        }
    }
}
