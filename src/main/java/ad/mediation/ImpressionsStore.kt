package ad.mediation

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The impressions shown, one row per display (placement, ad unit, network, time in seconds). */
class ImpressionsStore(context: Context) {
    /**
     * At version 1, onUpgrade does nothing, so raising the version keeps the old table as it is.
     */
    val databaseHelper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, "fairbid_impressions.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE past_impressions (placement_id INTEGER, ad_unit_id INTEGER, network_id INTEGER, timestamp INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }
}
