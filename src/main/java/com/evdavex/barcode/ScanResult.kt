/*
 * Carries a scan's data and metadata strings as a Parcelable, whose parceling code @Parcelize
 * generates from the constructor properties.
 */
package com.evdavex.barcode

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class ScanResult(
    val data: String,
    val metadata: String
) : Parcelable
