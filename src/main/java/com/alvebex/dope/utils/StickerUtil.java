/*
 * Maps a type string to a newly built list of drawable resource ids. The exact string "emoji"
 * gives the face, face2, food and tool drawables, and any other non-empty string gives the sticker
 * drawables. A type that StringUtil.isEmpty reports as empty gives null. Each call builds a new
 * ArrayList, so a caller can modify the result without changing what later calls return. List
 * positions follow the order of the add calls, so inserting or reordering an entry shifts the
 * index of every drawable after it.
 */
package com.alvebex.dope.utils;

import com.alvebex.dope.R;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerUtil {

    /**
     * Returns null rather than an empty list for an empty type, so callers must check for null
     * before iterating. The comparison is case-sensitive, so "Emoji" falls into the sticker
     * branch.
     */
    public static List<Integer> getList(String type) {
        // Stays null unless one of the two branches below replaces it.
        List<Integer> result = null;
        if (!StringUtil.isEmpty(type)) {
            // Only the exact string "emoji" selects the emoji set. Every other non-empty value,
            // including a misspelling, yields stickers.
            if (type.equals("emoji")) {
                result = getEmoji();
            } else {
                result = getSticker();
            }
        }
        return result;
    }


    /**
     * Builds 94 ids in order: 37 face, 14 face2, 11 food and 32 tool drawables. The group
     * boundaries are traced in the comments at the first entry of each later group.
     */
    private static List<Integer> getEmoji() {
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.face_1);
        list.add(R.drawable.face_2);
        list.add(R.drawable.face_3);
        list.add(R.drawable.face_4);
        list.add(R.drawable.face_5);
        list.add(R.drawable.face_6);
        list.add(R.drawable.face_7);
        list.add(R.drawable.face_8);
        list.add(R.drawable.face_9);
        list.add(R.drawable.face_10);
        list.add(R.drawable.face_11);
        list.add(R.drawable.face_12);
        list.add(R.drawable.face_13);
        list.add(R.drawable.face_14);
        list.add(R.drawable.face_15);
        list.add(R.drawable.face_16);
        list.add(R.drawable.face_17);
        list.add(R.drawable.face_18);
        list.add(R.drawable.face_19);
        list.add(R.drawable.face_20);
        list.add(R.drawable.face_21);
        list.add(R.drawable.face_22);
        list.add(R.drawable.face_23);
        list.add(R.drawable.face_24);
        list.add(R.drawable.face_25);
        list.add(R.drawable.face_26);
        list.add(R.drawable.face_27);
        list.add(R.drawable.face_28);
        list.add(R.drawable.face_29);
        list.add(R.drawable.face_30);
        list.add(R.drawable.face_31);
        list.add(R.drawable.face_32);
        list.add(R.drawable.face_33);
        list.add(R.drawable.face_34);
        list.add(R.drawable.face_35);
        list.add(R.drawable.face_36);
        list.add(R.drawable.face_37);
        // The face2 group starts at index 37, right after face_37 at index 36.
        list.add(R.drawable.face2_1);
        list.add(R.drawable.face2_2);
        list.add(R.drawable.face2_3);
        list.add(R.drawable.face2_4);
        list.add(R.drawable.face2_5);
        list.add(R.drawable.face2_6);
        list.add(R.drawable.face2_7);
        list.add(R.drawable.face2_8);
        list.add(R.drawable.face2_9);
        list.add(R.drawable.face2_10);
        list.add(R.drawable.face2_11);
        list.add(R.drawable.face2_12);
        list.add(R.drawable.face2_13);
        list.add(R.drawable.face2_14);
        // The food group starts at index 51 (37 + 14).
        list.add(R.drawable.food_1);
        list.add(R.drawable.food_2);
        list.add(R.drawable.food_3);
        list.add(R.drawable.food_4);
        list.add(R.drawable.food_5);
        list.add(R.drawable.food_6);
        list.add(R.drawable.food_7);
        list.add(R.drawable.food_8);
        list.add(R.drawable.food_9);
        list.add(R.drawable.food_10);
        list.add(R.drawable.food_11);
        // The tool group starts at index 62 (51 + 11), so tool_32 ends the list at index 93.
        list.add(R.drawable.tool_1);
        list.add(R.drawable.tool_2);
        list.add(R.drawable.tool_3);
        list.add(R.drawable.tool_4);
        list.add(R.drawable.tool_5);
        list.add(R.drawable.tool_6);
        list.add(R.drawable.tool_7);
        list.add(R.drawable.tool_8);
        list.add(R.drawable.tool_9);
        list.add(R.drawable.tool_10);
        list.add(R.drawable.tool_11);
        list.add(R.drawable.tool_12);
        list.add(R.drawable.tool_13);
        list.add(R.drawable.tool_14);
        list.add(R.drawable.tool_15);
        list.add(R.drawable.tool_16);
        list.add(R.drawable.tool_17);
        list.add(R.drawable.tool_18);
        list.add(R.drawable.tool_19);
        list.add(R.drawable.tool_20);
        list.add(R.drawable.tool_21);
        list.add(R.drawable.tool_22);
        list.add(R.drawable.tool_23);
        list.add(R.drawable.tool_24);
        list.add(R.drawable.tool_25);
        list.add(R.drawable.tool_26);
        list.add(R.drawable.tool_27);
        list.add(R.drawable.tool_28);
        list.add(R.drawable.tool_29);
        list.add(R.drawable.tool_30);
        list.add(R.drawable.tool_31);
        list.add(R.drawable.tool_32);
        return list;
    }

    /**
     * Builds 21 sticker ids in numeric order, so sticker_n sits at index n - 1; for example,
     * sticker_21 is at index 20.
     */
    private static List<Integer> getSticker() {
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.sticker_1);
        list.add(R.drawable.sticker_2);
        list.add(R.drawable.sticker_3);
        list.add(R.drawable.sticker_4);
        list.add(R.drawable.sticker_5);
        list.add(R.drawable.sticker_6);
        list.add(R.drawable.sticker_7);
        list.add(R.drawable.sticker_8);
        list.add(R.drawable.sticker_9);
        list.add(R.drawable.sticker_10);
        list.add(R.drawable.sticker_11);
        list.add(R.drawable.sticker_12);
        list.add(R.drawable.sticker_13);
        list.add(R.drawable.sticker_14);
        list.add(R.drawable.sticker_15);
        list.add(R.drawable.sticker_16);
        list.add(R.drawable.sticker_17);
        list.add(R.drawable.sticker_18);
        list.add(R.drawable.sticker_19);
        list.add(R.drawable.sticker_20);
        list.add(R.drawable.sticker_21);
        return list;
    }
}
