/*
 * Declares an empty class with no members and no behaviour.
 */
package com.selnevel.www.ui.prescription.adapter

class PrescriptionProdAdapter {
}
