/*
 * Room DAO for the patient table that inserts a single row, looks rows up by name or lists them
 * all, and deletes a given list of rows.
 */
package com.selnevel.www.room.Dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.selnevel.www.ui.patient.bean.PatientHistory

/**
 * Names are not unique in the entity, so the name lookup returns at most one matching row, or null
 * when nothing matches.
 */
@Dao
interface PatientHistoryDao {
    // 将添加的数据插入进数据库中，返回id
    @Insert
    fun insert(beans: PatientHistory): Long
    // 通过名字查询病历
    @Query("select * from patient where name = :name limit 1")
    fun getPatientByName(name: String): PatientHistory?
    // 查询所有病历
    @Query("select * from patient")
    fun getPatientList(): List<PatientHistory>
    // 删除列表中的病历
    @Delete
    fun delete(list: List<PatientHistory>)
}
