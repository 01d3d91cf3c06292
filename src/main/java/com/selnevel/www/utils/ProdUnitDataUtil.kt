/*
 * Turns unit, usage, frequency and charge codes into display text, using code tables fetched from
 * GlobalParam.getProd by table name. Every lookup rebuilds a codeKey-to-codeValue map on each
 * call, and a later duplicate key overrides an earlier one.
 */
package com.selnevel.www.utils

import com.selnevel.www.extension.GlobalParam

object ProdUnitDataUtil {
    /**中药单位*/
    fun getTcmProdUnit(unitKey: String?): String? {
        val maps = GlobalParam.getProd("TCM_PROD_UNIT").map { it.codeKey to it.codeValue }.toMap()
        // containsKey checks a null key as "", but the read uses the raw key, so a null key only
        // matches when an "" entry exists. An unknown key yields "".
        return if (maps.containsKey(unitKey ?: "")) maps[unitKey] else ""
    }

    /**中药用法*/
    fun getTcmtUseType(unitKey: String?): String? {
        val maps = GlobalParam.getProd("TCM_USAGE_TYPE").map { it.codeKey to it.codeValue }.toMap()
        return if (maps.containsKey(unitKey ?: "")) maps[unitKey] else ""
    }

    /**获取西药单位*/
    fun getWestProdUnit(unitKey: String?): String? {
        val maps = GlobalParam.getProd("PROD_UNIT").map { it.codeKey to it.codeValue }.toMap()
        return if (maps.containsKey(unitKey ?: "")) maps[unitKey] else ""
    }

    /**西药用法*/
    fun getWestUseType(unitKey: String?): String? {
        val maps = GlobalParam.getProd("USAGE_TYPE").map { it.codeKey to it.codeValue }.toMap()
        return if (maps.containsKey(unitKey ?: "")) maps[unitKey] else ""
    }

    /**获取频率*/
    fun getFrequency(unitKey: String?): String? {
        val maps = GlobalParam.getProd("PROD_FREQUENCY").map { it.codeKey to it.codeValue }.toMap()
        return if (maps.containsKey(unitKey ?: "")) maps[unitKey] else ""
    }

    /**获取诊疗单位*/
    fun getTreatment(unitKey: String?): String? {
        val maps = GlobalParam.getProd("CHARGE_UNIT").map { it.codeKey to it.codeValue }.toMap()
        return if (maps.containsKey(unitKey ?: "")) maps[unitKey] else ""
    }

}
