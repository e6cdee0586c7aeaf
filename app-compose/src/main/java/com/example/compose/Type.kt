package com.example.compose

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import tv.dorromex.views.misc.Kanit

/** Headings of the app's plain screens (loading and error titles). */
val TextStyle.Companion.label: TextStyle
    get() = TextStyle(fontFamily = Kanit, fontWeight = FontWeight.SemiBold, fontSize = 18.sp, lineHeight = 24.sp)

/** Running text under a label. */
val TextStyle.Companion.body: TextStyle
    get() = TextStyle(fontFamily = Kanit, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 20.sp)
