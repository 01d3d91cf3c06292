/*
 * Room entity for the patient table; an id of 0 lets Room generate the key on insert.
 */
package com.selnevel.www.ui.patient.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "patient")
data class PatientHistory(
    val name: String,
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
)
