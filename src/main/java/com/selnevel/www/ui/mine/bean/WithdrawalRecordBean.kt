/*
 * Holds one page of withdrawal records together with the total record count.
 */
package com.selnevel.www.ui.mine.bean

class WithdrawalRecordBean(val iTotalRecords:Int,val resultData:List<RecordList>)
