/*
 * Room database holding only the patient table, reached through getInstance, which builds the
 * database on its first call and hands back the same object after that; its DAO property gives
 * callers the insert, query and delete methods.
 */
package com.selnevel.www.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.selnevel.www.room.Dao.PatientHistoryDao
import com.selnevel.www.ui.patient.bean.PatientHistory

@Database(entities = arrayOf(PatientHistory::class), version = 1, exportSchema = false)
abstract class PatientHistoryDataBase : RoomDatabase() {
    // 使用@Database注解，必须继承RoomDatabase
    companion object {
        private var instance: PatientHistoryDataBase? = null
        private var DB_NAME = "PatientDatabase.db"
        // 获取PatientHistoryDataBase的对象
        fun getInstance(context: Context): PatientHistoryDataBase {
            if (instance == null) {
                synchronized(PatientHistoryDataBase::class) {
                    // Main-thread queries are allowed here, so the DAO's blocking methods can be
                    // called directly from UI code.
                    instance = Room.databaseBuilder(
                        context,
                        PatientHistoryDataBase::class.java,
                        DB_NAME
                    ).allowMainThreadQueries().build()
                }
            }
            return instance!!
        }
    }
    /**
     * Room generates the implementation of this property, returning the DAO bound to this
     * database.
     */
    abstract val patientHistoryDao:PatientHistoryDao
}
