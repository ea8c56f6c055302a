/*
 * Builds a fixed set of 24x24 vector icons from SVG path strings and exposes each one as a
 * property of this object. Most icons go through outlined or bold, which differ only in stroke
 * width, and both call createIcon; HeartFilled goes through singlePath and is drawn as a solid
 * shape. createIcon passes the icon's name string to fillDetails, and when that name has an entry
 * it draws a faint filled shape beneath the strokes, then strokes each path string in order.
 * Because the lookup uses the name string, renaming an icon changes whether it gets that shape,
 * and each "Active" variant gets the same shape as its base icon.
 */
package app.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Stroke icon set built from 24x24 SVG path data. */
object AppIcons {
    /**
     * These vals are computed once, in declaration order, when the object is first initialized, so
     * each path string is parsed a single time and each later access returns the same ImageVector.
     */
    val Location = outlined("Location", "M19 10c0 5-7 12-7 12S5 15 5 10a7 7 0 0 1 14 0Zm-4 0a3 3 0 1 1-6 0 3 3 0 0 1 6 0Z")
    val Leaf = outlined("Leaf", "M20 4C9 1 3 8 5 15c2 6 13 7 15-11ZM4 21l10-11m-4 4 1-6m-1 6 6 1")
    val Box = outlined("Box", "m3 7 9-5 9 5v11l-9 5-9-5V7Zm0 0 9 5 9-5M12 12v11M7 4.8l9 5")
    val Sun = outlined("Sun", "M16 12a4 4 0 1 1-8 0 4 4 0 0 1 8 0ZM12 2v2m0 16v2M2 12h2m16 0h2M5 5l1.5 1.5m11 11L19 19M5 19l1.5-1.5m11-11L19 5")
    val Moon = outlined("Moon", "M20 15A9 9 0 0 1 9 4a9 9 0 1 0 11 11Z")
    val Bell = outlined("Bell", "M6 16V9a6 6 0 0 1 12 0v7l2 2H4l2-2Zm4 5h4M11 2h2")
    val ArrowLeft = outlined("ArrowLeft", "m14 5-7 7 7 7")
    val ChevronRight = outlined("ChevronRight", "m9 6 6 6-6 6")
    val ChevronLeft = outlined("ChevronLeft", "m15 18-6-6 6-6")
    /**
     * The builder name passed here is "X", not "Close", and fillDetails matches on this string, so
     * this icon finds no filled shape.
     */
    val Close = outlined("X", "m6 6 12 12M6 18 18 6")
    val Bag = outlined("Bag", "M5 3h14l2 6a4 4 0 0 1-6 3 4 4 0 0 1-6 0 4 4 0 0 1-6-3l2-6ZM5 13v8h14v-8M9 21v-6h6v6")
    /**
     * The path data is the same as Bag's, so only the 2.2 stroke width from bold differs;
     * fillDetails strips "Active", so this icon also gets Bag's filled shape.
     */
    val BagActive = bold("BagActive", "M5 3h14l2 6a4 4 0 0 1-6 3 4 4 0 0 1-6 0 4 4 0 0 1-6-3l2-6ZM5 13v8h14v-8M9 21v-6h6v6")
    val Check = outlined("Check", "m4 12 5 5L20 6")
    /**
     * The first string draws a full circle as two radius-9 arcs, from (12,3) down to (12,21) and
     * back, and the check is a separate string with the same stroke settings.
     */
    val CheckCircle = outlined("CheckCircle", "M12,3a9,9 0 1,0 0,18a9,9 0 1,0 0,-18z", "m8.5 12.2 2.4 2.4 4.6-4.9")
    val XCircle = outlined("XCircle", "M12,3a9,9 0 1,0 0,18a9,9 0 1,0 0,-18z", "m15 9-6 6", "m9 9 6 6")
    /**
     * "h.01" is an almost zero-length segment, so with the round caps set in createIcon it renders
     * as a dot about 1.65 units wide, which forms the point of the "i".
     */
    val Info = outlined("Info", "M12,3a9,9 0 1,0 0,18a9,9 0 1,0 0,-18z", "M12 16v-4.5", "M12 8.2h.01")
    val Alert = outlined("Alert", "M12 3 2.5 20h19z", "M12 9.5v4", "M12 17h.01")
    val Refresh = outlined("Refresh", "M20 8a8 8 0 1 0 0 8M20 3v5h-5")
    val Offline = outlined("Offline", "M2 8a16 16 0 0 1 20 0M5 12a11 11 0 0 1 14 0M8 16a5 5 0 0 1 8 0M12 20h.01")
    val Coin = outlined("Coin", "M21 12a9 9 0 1 1-18 0 9 9 0 0 1 18 0Zm-8-6c-7 2-7 10-2 12 7-2 7-10 2-12Zm-3 3c4 1 4 5 1 7")
    val Book = outlined("Book", "M12 6c-2.8-2-6-2.5-9-1.3v14c3-1.2 6.2-.7 9 1.3 2.8-2 6-2.5 9-1.3v-14C18 3.5 14.8 4 12 6Zm0 0v14M6 9l3 1m-3 3 3 1m6-4 3-1m-3 5 3-1")
    val BookActive = bold("BookActive", "M12 6c-2.8-2-6-2.5-9-1.3v14c3-1.2 6.2-.7 9 1.3 2.8-2 6-2.5 9-1.3v-14C18 3.5 14.8 4 12 6Zm0 0v14M6 9l3 1m-3 3 3 1m6-4 3-1m-3 5 3-1")
    val Checklist = outlined("Checklist", "M7 4h10a3 3 0 0 1 3 3v12a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V7a3 3 0 0 1 3-3ZM9 3h6v4H9ZM8 12l1 1 2-2m2 1h3m-8 5 1 1 2-2m2 1h3")
    val ChecklistActive = bold("ChecklistActive", "M7 4h10a3 3 0 0 1 3 3v12a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V7a3 3 0 0 1 3-3ZM9 3h6v4H9ZM8 12l1 1 2-2m2 1h3m-8 5 1 1 2-2m2 1h3")
    val List = outlined("List", "M8 6h13", "M8 12h13", "M8 18h13", "M3.5 6h.01", "M3.5 12h.01", "M3.5 18h.01")
    val Grid = outlined("Grid", "M3 3h7v7H3z", "M14 3h7v7h-7z", "M3 14h7v7H3z", "M14 14h7v7h-7z")
    val Doc = outlined("Doc", "M14 2H6a2 2 0 0 0-2 2v16a2 2 0 0 0 2 2h12a2 2 0 0 0 2-2V8z", "M14 2v6h6", "M9 13h6", "M9 17h6")
    val Shield = outlined("Shield", "M12 22s8-4 8-10V5l-8-3-8 3v7c0 6 8 10 8 10z", "m9 12 2 2 4-4")
    val Trash = outlined("Trash", "M3 6h18M9 6V3h6v3M5 6l1 15h12l1-15M10 10v7m4-7v7")
    val Clock = outlined("Clock", "M21 12a9 9 0 1 1-18 0 9 9 0 0 1 18 0Zm-9-5v5l4 2")
    val Calendar = outlined("Calendar", "M7 4h10a3 3 0 0 1 3 3v11a3 3 0 0 1-3 3H7a3 3 0 0 1-3-3V7a3 3 0 0 1 3-3Zm1-2v5m8-5v5M4 9h16m-11 6 2 2 4-4")
    val Phone = outlined("Phone", "M8 2h8a2 2 0 0 1 2 2v16a2 2 0 0 1-2 2H8a2 2 0 0 1-2-2V4a2 2 0 0 1 2-2Zm1 3h6m-4 15h2")
    val Lock = outlined("Lock", "M7 10h10a2 2 0 0 1 2 2v7a2 2 0 0 1-2 2H7a2 2 0 0 1-2-2v-7a2 2 0 0 1 2-2Zm1 0V6a4 4 0 0 1 8 0v4m-4 4v3")
    val Copy = outlined("Copy", "M10 8h9a2 2 0 0 1 2 2v9a2 2 0 0 1-2 2h-9a2 2 0 0 1-2-2v-9a2 2 0 0 1 2-2ZM16 8V3H3v13h5")
    val Gift = outlined("Gift", "M5 9h14a2 2 0 0 1 2 2v2H3v-2a2 2 0 0 1 2-2ZM5 13v7a1 1 0 0 0 1 1h12a1 1 0 0 0 1-1v-7M12 9v12m0-12C4 9 5 1 9 4l3 5Zm0 0c8 0 7-8 3-5l-3 5")
    val WeChat = outlined("WeChat", "M9.2 4.2c-3.7 0-6.7 2.4-6.7 5.4 0 1.7 1 3.2 2.5 4.2l-.7 2.1 2.4-1.2c.8.2 1.6.3 2.5.3", "M15.6 9.4c-3 0-5.5 2-5.5 4.5s2.5 4.5 5.5 4.5c.8 0 1.5-.1 2.2-.4l2 1-.6-1.8c1.2-.8 1.9-2 1.9-3.3 0-2.5-2.4-4.5-5.5-4.5z")
    val Heart = outlined("Heart", "M12 21 4 13C-2 6 6-1 12 6c6-7 14 0 8 7l-8 8Z")
    /**
     * This icon is filled solid with no stroke, and because it uses singlePath, fillDetails is
     * never called for it.
     */
    val HeartFilled = singlePath("HeartFilled", "M12 20.3 4.9 13.2a4.6 4.6 0 0 1 6.5-6.5l.6.6.6-.6a4.6 4.6 0 0 1 6.5 6.5z")
    val Eye = outlined("Eye", "M2 12s3.6-6 10-6 10 6 10 6-3.6 6-10 6-10-6-10-6z", "M12 9.4a2.6 2.6 0 1 0 0 5.2 2.6 2.6 0 0 0 0-5.2z")
    val Person = outlined("Person", "M15.5 7a3.5 3.5 0 1 1-7 0 3.5 3.5 0 0 1 7 0ZM4.5 20c0-4 3.3-6.5 7.5-6.5s7.5 2.5 7.5 6.5")
    val PersonActive = bold("PersonActive", "M15.5 7a3.5 3.5 0 1 1-7 0 3.5 3.5 0 0 1 7 0ZM4.5 20c0-4 3.3-6.5 7.5-6.5s7.5 2.5 7.5 6.5")
    val Share = outlined("Share", "M4 12v7a2 2 0 0 0 2 2h12a2 2 0 0 0 2-2v-7", "m16 6-4-4-4 4", "M12 2v13")
    val Search = outlined("Search", "M17 10a7 7 0 1 1-14 0 7 7 0 0 1 14 0Zm-2 5 6 6")
    val Play = outlined("Play", "M6 4h12a3 3 0 0 1 3 3v10a3 3 0 0 1-3 3H6a3 3 0 0 1-3-3V7a3 3 0 0 1 3-3ZM10 8l6 4-6 4V8Z")
    /**
     * Its path data and its fillDetails shape both match Bell's exactly, so Inbox and Bell render
     * the same.
     */
    val Inbox = outlined("Inbox", "M6 16V9a6 6 0 0 1 12 0v7l2 2H4l2-2Zm4 5h4M11 2h2")
    val Bolt = outlined("Bolt", "M13 2 4 14h6l-1 8 9-12h-6z")
    val Trend = outlined("Trend", "M3 17l6-6 4 4 8-8", "M21 7v5h-5")
    val Sparkle = outlined("Sparkle", "M12 3v5", "M12 16v5", "M3 12h5", "M16 12h5", "m6.5 6.5 3 3", "m14.5 14.5 3 3", "m17.5 6.5-3 3", "m9.5 14.5-3 3")
    val Flame = outlined("Flame", "M12 22a6 6 0 0 0 6-6c0-2.5-1.4-4.2-2.8-5.8C13.8 8.6 13 7 13 4.5c-2.4 1.6-4 3.6-4 6 0 .9.3 1.7.8 2.3-1.6-.3-2.8-1.5-3.3-2.8-.4 1-.5 2-.5 3.1 0 4.4 2.7 8 6 8z")
    val Settings = outlined("Settings", "M5 6h14M5 12h14M5 18h14M9 3v6m7 0v6m-7 0v6")
    val Wallet = outlined("Wallet", "M5 5h13a2 2 0 0 1 2 2v12a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2V5l14-3v3M16 10h5v6h-5a3 3 0 0 1 0-6Zm1 3h.1")
    val Compass = outlined("Compass", "M20.5 12a8.5 8.5 0 1 1-17 0 8.5 8.5 0 0 1 17 0ZM15.8 8.2l-2.4 5.2-5.2 2.4 2.4-5.2 5.2-2.4Z")
    val CompassActive = bold("CompassActive", "M20.5 12a8.5 8.5 0 1 1-17 0 8.5 8.5 0 0 1 17 0ZM15.8 8.2l-2.4 5.2-5.2 2.4 2.4-5.2 5.2-2.4Z")
    val ArrowRight = outlined("ArrowRight", "M4 12h15m-5-5 5 5-5 5")
    val Edit = outlined("Edit", "m3 17 13-13 4 4L7 21H3v-4Zm11-11 4 4")
    val Users = outlined("Users", "M15 8a3 3 0 1 1-6 0 3 3 0 0 1 6 0ZM5 21v-2a7 7 0 0 1 14 0v2M4 5a3 3 0 0 0 0 6m16-6a3 3 0 0 1 0 6M2 14v5m20-5v5")
    val Plus = outlined("Plus", "M12 4v16M4 12h16")
    val Headset = outlined("Headset", "M7 3h10a4 4 0 0 1 4 4v8a4 4 0 0 1-4 4H9l-6 3V7a4 4 0 0 1 4-4ZM7 8h10M7 13h6")
    val Image = outlined("Image", "M6 3h12a3 3 0 0 1 3 3v12a3 3 0 0 1-3 3H6a3 3 0 0 1-3-3V6a3 3 0 0 1 3-3Zm-3 14 6-6 5 5 3-3 4 4M16 7h.1")
    val Scan = outlined("Scan", "M3 3h6v6H3zM15 3h6v6h-6zM3 15h6v6H3zM15 15h3v3h3v3h-6z")

    /**
     * Every "Active" icon is built here. The width is in viewport units: at the default 24dp it
     * draws about 2.2dp wide, and at 48dp about 4.4dp.
     */
    fun bold(name: String, vararg paths: String): ImageVector = createIcon(name, 2.2f, *paths)
    /**
     * Every stroked icon whose name does not end in "Active" is built here, with a 1.65-unit
     * stroke that scales with the drawn size, just like the path coordinates.
     */
    fun outlined(name: String, vararg paths: String): ImageVector = createIcon(name, 1.65f, *paths)

    /**
     * Takes exactly one path, which is filled black at full alpha with no stroke and no
     * fillDetails lookup, so it suits shapes that are meant to be solid.
     */
    fun singlePath(name: String, path: String): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).addPath(
            pathData = androidx.compose.ui.graphics.vector.addPathNodes(path),
            fill = SolidColor(Color.Black),
        ).build()

    /**
     * Every path shares one 24x24 viewport and one stroke width, so coordinates in the path
     * strings and in fillDetails must stay within 0 to 24. The filled shape is added before the
     * strokes so that it sits underneath them, and at fillAlpha 0.12 it shows as a light tone of
     * the same colour as the strokes.
     */
    fun createIcon(name: String, strokeWidth: Float, vararg paths: String): ImageVector = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // Faint filled accent under the strokes for icons that have one
        fillDetails(name)?.let { detail ->
            addPath(
                pathData = androidx.compose.ui.graphics.vector.addPathNodes(detail),
                fill = SolidColor(Color.Black),
                fillAlpha = 0.12f,
            )
        }
        // Each vararg string becomes its own path, painted in order, so later strings draw over
        // earlier ones. With no strings and no fillDetails match, the icon has no paths.
        paths.forEach { path ->
            addPath(
                pathData = androidx.compose.ui.graphics.vector.addPathNodes(path),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = strokeWidth,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
    }.build()

    /**
     * removeSuffix strips "Active" only from the end of the name, so "CompassActive" becomes
     * "Compass" and picks up the needle shape. Names without an entry, such as "Check", return
     * null, and createIcon then skips the filled shape. Each shape uses the same coordinates as
     * its stroke outline: Bag's "M5 13h14v8H5Z" fills x 5 to 19 and y 13 to 21, the area inside
     * the lower outline "M5 13v8h14v-8". Changing an icon's path data therefore means updating its
     * entry here too.
     */
    private fun fillDetails(name: String): String? = when (name.removeSuffix("Active")) {
        "Leaf" -> "M20 4C9 1 3 8 5 15c2 6 13 7 15-11Z"
        "Heart" -> "M12 21 4 13C-2 6 6-1 12 6c6-7 14 0 8 7Z"
        "Location" -> "M19 10c0 5-7 12-7 12S5 15 5 10Z"
        "Box" -> "M3 7l9 5v11l-9-5Z"
        "Bag" -> "M5 13h14v8H5Z"
        "Calendar" -> "M4 9h16v9a3 3 0 0 1-3 3H7a3 3 0 0 1-3-3Z"
        "Compass" -> "m15.8 8.2-2.4 5.2-5.2 2.4 2.4-5.2Z"
        "Settings" -> "M7 3h4v6H7Zm7 6h4v6h-4Zm-7 6h4v6H7Z"
        "Wallet" -> "M3 8h17v11a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2Z"
        "Book" -> "M3 5c3-1 6-.5 9 1v14c-3-1.5-6-2-9-1Z"
        "Headset" -> "M3 12h18v3a4 4 0 0 1-4 4H9l-6 3Z"
        "Phone" -> "M6 15h12v5H6Z"
        "Lock" -> "M5 10h14v11H5Z"
        "Bell" -> "M6 11h12v5l2 2H4l2-2Z"
        "Sun" -> "M16 12a4 4 0 1 1-8 0 4 4 0 0 1 8 0Z"
        "Image" -> "M3 17l6-6 5 5 3-3 4 4v4H3Z"
        "Play" -> "M3 8h18v9a3 3 0 0 1-3 3H6a3 3 0 0 1-3-3Z"
        "Checklist" -> "M6 8h12v12H6Z"
        "Gift" -> "M5 13h14v7H5Z"
        "Coin" -> "M13 6c-7 2-7 10-2 12 7-2 7-10 2-12Z"
        "Person" -> "M5 20c0-4 3-6 7-6s7 2 7 6Z"
        "Users" -> "M5 21v-2a7 7 0 0 1 14 0v2Z"
        "Clock" -> "M12 3v9l7 4a9 9 0 0 0-7-13Z"
        "Inbox" -> "M6 11h12v5l2 2H4l2-2Z"
        else -> null
    }
}
