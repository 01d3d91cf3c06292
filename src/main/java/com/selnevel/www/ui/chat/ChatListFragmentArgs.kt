/*
 * Holds the chat list screen's five string arguments and converts them to and from a Bundle.
 * toBundle writes each field under its own name. fromBundle reads them back with the same keys and
 * builds the data class only when all five are present and non-null. It throws
 * IllegalArgumentException at the first key that fails, checking in the order leadId, title,
 * mSelf, prescriptionAuth, isReturn. No argument has a default, so every caller must supply all
 * five keys.
 */
package com.selnevel.www.ui.chat

import android.os.Bundle
import androidx.navigation.NavArgs

data class ChatListFragmentArgs(
    val leadId: String,
    val title: String,
    val mSelf: String,
    val prescriptionAuth: String,
    val isReturn: String
) : NavArgs {
  /**
   * These keys must match the ones read by fromBundle and written by ChatListFragment.newInstance.
   * Renaming a key in only one place makes fromBundle throw.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("leadId", this.leadId)
    result.putString("title", this.title)
    result.putString("mSelf", this.mSelf)
    result.putString("prescriptionAuth", this.prescriptionAuth)
    result.putString("isReturn", this.isReturn)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ChatListFragmentArgs {
      // The class loader is set before the first read, which is when a Bundle unpacks its
      // contents.
      bundle.classLoader = ChatListFragmentArgs::class.java.classLoader
      val __leadId : String?
      if (bundle.containsKey("leadId")) {
        __leadId = bundle.getString("leadId")
        if (__leadId == null) {
          throw IllegalArgumentException("Argument \"leadId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"leadId\" is missing and does not have an android:defaultValue")
      }
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      val __mSelf : String?
      if (bundle.containsKey("mSelf")) {
        __mSelf = bundle.getString("mSelf")
        if (__mSelf == null) {
          throw IllegalArgumentException("Argument \"mSelf\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"mSelf\" is missing and does not have an android:defaultValue")
      }
      val __prescriptionAuth : String?
      if (bundle.containsKey("prescriptionAuth")) {
        __prescriptionAuth = bundle.getString("prescriptionAuth")
        if (__prescriptionAuth == null) {
          throw IllegalArgumentException("Argument \"prescriptionAuth\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"prescriptionAuth\" is missing and does not have an android:defaultValue")
      }
      val __isReturn : String?
      if (bundle.containsKey("isReturn")) {
        __isReturn = bundle.getString("isReturn")
        if (__isReturn == null) {
          throw IllegalArgumentException("Argument \"isReturn\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isReturn\" is missing and does not have an android:defaultValue")
      }
      // This line is reached only when all five values are non-null, so the smart-cast locals fit
      // the non-null constructor parameters.
      return ChatListFragmentArgs(__leadId, __title, __mSelf, __prescriptionAuth, __isReturn)
    }
  }
}
