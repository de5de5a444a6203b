/*
 * Holds the fixed catalogues of artwork that the program offers: arrays of R constants for
 * stickers and shapes, and paired lists of remote PNG addresses for greetings, frames and dual
 * frames. Nothing here computes anything. Every member is a static array, built once when the
 * class initializes and then read by index from elsewhere. In each remote pair, the thumbnail
 * array and the full-size array list the same file numbers in the same order, and the thumbnail
 * name adds "ic" before ".png", so one index selects a matching thumbnail and full image. The
 * three shape arrays also share a length and numeric suffixes, and because all arrays are shared
 * static state, writing an element or reassigning a non-final field changes what every reader
 * sees.
 */
package com.ralrodor.newyear2024;

/**
 * Has no instance state and no methods, and every field is reached through the class name. The
 * rule a maintainer must keep is positional: an entry added to, removed from or moved in one array
 * of a pair or of the shape trio must be mirrored in its partners at the same index, or a shared
 * index will point at unrelated items or run past the end of the shorter array.
 */
public class GreetingAssets {


    /**
     * Contains 42 entries. The element type is boxed Integer rather than int, so the array can go
     * wherever an object array or generic list is expected; for example,
     * Arrays.asList(stickerDrawables) gives a List<Integer> of 42 elements, while the same call on
     * an int[] gives a one-element list holding the array itself. The field is not final, so the
     * reference can be replaced at run time. A position here is the position readers resolve, so
     * an insertion in the middle shifts every later index by one. The trailing comma after the
     * last entry is legal Java and adds no element.
     */
    public static Integer[] stickerDrawables = {
            R.drawable.balloon_new_year_sticker,
            R.drawable.balloon_sticker,
            R.drawable.balloons_sticker,
            R.drawable.blue_cocktail_glass_sticker,
            R.drawable.blue_gift_box_sticker,
            R.drawable.blue_neck_bow_sticker,
            R.drawable.brown_hat_sticker,
            R.drawable.new_year_sticker_1,
            R.drawable.cake_wishes_sticker,
            R.drawable.candles_sticker,
            R.drawable.celebrate_sticker,
            R.drawable.champain_bottle_sticker,
            R.drawable.chocolate_sticker,
            R.drawable.count_down_sticker,
            R.drawable.eye_mask_sticker,
            R.drawable.fire_works_sticker,
            R.drawable.flower_boque_sticker,
            R.drawable.golden_star_sticker,
            R.drawable.guitar_sticker,
            R.drawable.happy_new_year_wishes_sticker,
            R.drawable.new_year_sticker_2,
            R.drawable.horn_sticker,
            R.drawable.jazz_sticker,
            R.drawable.love_sticker,
            R.drawable.magical_hat_sticker,
            R.drawable.new_year_gift_sticker,
            R.drawable.new_year_star_balloon_sticker,
            R.drawable.new_year_sticker_3,
            R.drawable.party_poper_sticker,
            R.drawable.party_tag_sticker,
            R.drawable.party_time_sticker,
            R.drawable.pink_glass_sticker,
            R.drawable.new_year_sticker_4,
            R.drawable.rockets_sticker,
            R.drawable.smile_balloon_sticker,
            R.drawable.star_wand_sticker,
            R.drawable.two_new_year_horn_sticker,
            R.drawable.two_pink_roses_sticker,
            R.drawable.two_wine_glasses_sticker,
            R.drawable.new_greeting_5,
            R.drawable.new_greeting_6,
            R.drawable.new_year_sticker_8,
    };



    /**
     * Contains 23 entries in suffix order, so index i holds shape_icon(i+1): index 0 is
     * shape_icon1 and index 22 is shape_icon23. The final modifier fixes only the reference, and
     * individual elements can still be overwritten. Its length equals that of borderShapeMipmaps
     * and shapeMipmaps, so any index that is valid here is valid in both of them.
     */
    public static final Integer[] shapeIconDrawables = {
            R.drawable.shape_icon1, R.drawable.shape_icon2,
            R.drawable.shape_icon3, R.drawable.shape_icon4,
            R.drawable.shape_icon5, R.drawable.shape_icon6,
            R.drawable.shape_icon7, R.drawable.shape_icon8,
            R.drawable.shape_icon9, R.drawable.shape_icon10,
            R.drawable.shape_icon11, R.drawable.shape_icon12,
            R.drawable.shape_icon13, R.drawable.shape_icon14,
            R.drawable.shape_icon15, R.drawable.shape_icon16,
            R.drawable.shape_icon17, R.drawable.shape_icon18,
            R.drawable.shape_icon19, R.drawable.shape_icon20,
            R.drawable.shape_icon21, R.drawable.shape_icon22,
            R.drawable.shape_icon23
    };

    /**
     * This is a primitive int[], unlike the Integer[] arrays above, so it cannot be handed to code
     * that expects boxed elements without conversion. Index i holds border_shape(i+1). Taken
     * together with shapeMipmaps and shapeIconDrawables, index 4 picks border_shape5, shape5 and
     * shape_icon5, so a reorder must be applied to all three arrays at once to keep them aligned.
     */
    public static final int[] borderShapeMipmaps = {
            R.mipmap.border_shape1, R.mipmap.border_shape2,
            R.mipmap.border_shape3, R.mipmap.border_shape4,
            R.mipmap.border_shape5, R.mipmap.border_shape6,
            R.mipmap.border_shape7, R.mipmap.border_shape8,
            R.mipmap.border_shape9, R.mipmap.border_shape10,
            R.mipmap.border_shape11, R.mipmap.border_shape12,
            R.mipmap.border_shape13, R.mipmap.border_shape14,
            R.mipmap.border_shape15, R.mipmap.border_shape16,
            R.mipmap.border_shape17, R.mipmap.border_shape18,
            R.mipmap.border_shape19, R.mipmap.border_shape20,
            R.mipmap.border_shape21, R.mipmap.border_shape22,
            R.mipmap.border_shape23
    };

    /**
     * Contains 23 entries and follows the same index scheme as the border and icon arrays, index i
     * holding shape(i+1). Valid indices run from 0 to 22, and reading index 23 throws
     * ArrayIndexOutOfBoundsException rather than wrapping around.
     */
    public static final int[] shapeMipmaps = {
            R.mipmap.shape1, R.mipmap.shape2,
            R.mipmap.shape3, R.mipmap.shape4,
            R.mipmap.shape5, R.mipmap.shape6,
            R.mipmap.shape7, R.mipmap.shape8,
            R.mipmap.shape9, R.mipmap.shape10,
            R.mipmap.shape11, R.mipmap.shape12,
            R.mipmap.shape13, R.mipmap.shape14,
            R.mipmap.shape15, R.mipmap.shape16,
            R.mipmap.shape17, R.mipmap.shape18,
            R.mipmap.shape19, R.mipmap.shape20,
            R.mipmap.shape21, R.mipmap.shape22,
            R.mipmap.shape23
    };

    /**
     * Contains 24 thumbnail addresses whose file numbers run from 7 to 30 without a gap, so index
     * i names file i+7: index 0 is 7ic.png and index 23 is 30ic.png. Nothing in this class fetches
     * these addresses, so whether each file exists is only found out when a reader loads it. The
     * field is not final. The blank line before the closing brace adds no element.
     */
    public static String[] greetingIconUrls = {
            "https://storage.googleapis.com/happynewyear2024/greeting/7ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/8ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/9ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/10ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/11ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/12ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/13ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/14ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/15ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/16ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/17ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/18ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/19ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/20ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/21ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/22ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/23ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/24ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/25ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/26ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/27ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/28ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/29ic.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/30ic.png"

    };

    /**
     * Full-size counterpart of greetingIconUrls, with the same 24 numbers in the same order: index
     * 5 names 12.png, matching 12ic.png at index 5 of the thumbnail array. Both arrays must keep
     * equal length, because a reader that takes an index from the longer one and applies it to the
     * shorter one throws once the index passes the shorter array's end.
     */
    public static String[] greetingUrls = {
            "https://storage.googleapis.com/happynewyear2024/greeting/7.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/8.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/9.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/10.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/11.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/12.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/13.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/14.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/15.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/16.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/17.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/18.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/19.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/20.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/21.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/22.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/23.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/24.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/25.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/26.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/27.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/28.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/29.png",
            "https://storage.googleapis.com/happynewyear2024/greeting/30.png"
    };

    /**
     * Contains 44 thumbnail addresses. The numbers run 4 to 20 and then 24 to 50, skipping 21 to
     * 23, so the mapping is not a single offset: index i names i+4 for i up to 16 and i+7 from 17
     * on. For example, index 16 is 20ic.png, index 17 is 24ic.png and index 43 is 50ic.png. Code
     * that derives a file number from an index, or the reverse, must use this two-part rule.
     */
    public static String[] frameIconUrls = {
            "https://storage.googleapis.com/happynewyear2024/frames/4ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/5ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/6ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/7ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/8ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/9ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/10ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/11ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/12ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/13ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/14ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/15ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/16ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/17ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/18ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/19ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/20ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/24ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/25ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/26ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/27ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/28ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/29ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/30ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/31ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/32ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/33ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/34ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/35ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/36ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/37ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/38ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/39ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/40ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/41ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/42ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/43ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/44ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/45ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/46ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/47ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/48ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/49ic.png",
            "https://storage.googleapis.com/happynewyear2024/frames/50ic.png"

    };

    /**
     * Full-size partner of frameIconUrls, with the same 44 numbers and the same skip from 20 to
     * 24, so index 17 names 24.png and pairs with 24ic.png. Any entry added to fill the skipped
     * numbers must go at the same position in both arrays, and it shifts every later index in each
     * of them.
     */
    public static String[] frameUrls = {
            "https://storage.googleapis.com/happynewyear2024/frames/4.png",
            "https://storage.googleapis.com/happynewyear2024/frames/5.png",
            "https://storage.googleapis.com/happynewyear2024/frames/6.png",
            "https://storage.googleapis.com/happynewyear2024/frames/7.png",
            "https://storage.googleapis.com/happynewyear2024/frames/8.png",
            "https://storage.googleapis.com/happynewyear2024/frames/9.png",
            "https://storage.googleapis.com/happynewyear2024/frames/10.png",
            "https://storage.googleapis.com/happynewyear2024/frames/11.png",
            "https://storage.googleapis.com/happynewyear2024/frames/12.png",
            "https://storage.googleapis.com/happynewyear2024/frames/13.png",
            "https://storage.googleapis.com/happynewyear2024/frames/14.png",
            "https://storage.googleapis.com/happynewyear2024/frames/15.png",
            "https://storage.googleapis.com/happynewyear2024/frames/16.png",
            "https://storage.googleapis.com/happynewyear2024/frames/17.png",
            "https://storage.googleapis.com/happynewyear2024/frames/18.png",
            "https://storage.googleapis.com/happynewyear2024/frames/19.png",
            "https://storage.googleapis.com/happynewyear2024/frames/20.png",
            "https://storage.googleapis.com/happynewyear2024/frames/24.png",
            "https://storage.googleapis.com/happynewyear2024/frames/25.png",
            "https://storage.googleapis.com/happynewyear2024/frames/26.png",
            "https://storage.googleapis.com/happynewyear2024/frames/27.png",
            "https://storage.googleapis.com/happynewyear2024/frames/28.png",
            "https://storage.googleapis.com/happynewyear2024/frames/29.png",
            "https://storage.googleapis.com/happynewyear2024/frames/30.png",
            "https://storage.googleapis.com/happynewyear2024/frames/31.png",
            "https://storage.googleapis.com/happynewyear2024/frames/32.png",
            "https://storage.googleapis.com/happynewyear2024/frames/33.png",
            "https://storage.googleapis.com/happynewyear2024/frames/34.png",
            "https://storage.googleapis.com/happynewyear2024/frames/35.png",
            "https://storage.googleapis.com/happynewyear2024/frames/36.png",
            "https://storage.googleapis.com/happynewyear2024/frames/37.png",
            "https://storage.googleapis.com/happynewyear2024/frames/38.png",
            "https://storage.googleapis.com/happynewyear2024/frames/39.png",
            "https://storage.googleapis.com/happynewyear2024/frames/40.png",
            "https://storage.googleapis.com/happynewyear2024/frames/41.png",
            "https://storage.googleapis.com/happynewyear2024/frames/42.png",
            "https://storage.googleapis.com/happynewyear2024/frames/43.png",
            "https://storage.googleapis.com/happynewyear2024/frames/44.png",
            "https://storage.googleapis.com/happynewyear2024/frames/45.png",
            "https://storage.googleapis.com/happynewyear2024/frames/46.png",
            "https://storage.googleapis.com/happynewyear2024/frames/47.png",
            "https://storage.googleapis.com/happynewyear2024/frames/48.png",
            "https://storage.googleapis.com/happynewyear2024/frames/49.png",
            "https://storage.googleapis.com/happynewyear2024/frames/50.png"

    };


    /**
     * Contains 16 thumbnail addresses numbered 7 to 22 without a gap, so index i names file i+7,
     * and index 15 is 22ic.png. The path uses the dualframes folder rather than frames, so the
     * same file number, such as 7, names a different address here than in frameIconUrls, and the
     * two frame catalogues cannot be indexed interchangeably.
     */
    public static String[] dualFrameIconUrls = {
            "https://storage.googleapis.com/happynewyear2024/dualframes/7ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/8ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/9ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/10ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/11ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/12ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/13ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/14ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/15ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/16ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/17ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/18ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/19ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/20ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/21ic.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/22ic.png"
    };


    /**
     * Full-size partner of dualFrameIconUrls, with the same 16 numbers in the same order, so index
     * 0 gives 7.png for the thumbnail 7ic.png. Valid indices run from 0 to 15. Like the other URL
     * arrays, the field is not final and its elements are plain strings that any reader may
     * overwrite.
     */
    public static String[] dualFrameUrls = {
            "https://storage.googleapis.com/happynewyear2024/dualframes/7.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/8.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/9.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/10.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/11.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/12.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/13.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/14.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/15.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/16.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/17.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/18.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/19.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/20.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/21.png",
            "https://storage.googleapis.com/happynewyear2024/dualframes/22.png"
    };
}
