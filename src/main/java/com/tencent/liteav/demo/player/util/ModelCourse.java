/*
 * Plain data holders for one course as fastjson2 builds it from JSON, with fields filled by
 * matching name. A Course holds its Spu and a list of ChapterList entries. Each chapter holds
 * ItemList lessons, and each lesson may carry a Video and a Records entry. Absent numeric
 * primitives stay 0 and absent boolean fields stay false, while absent strings, boxed Longs and
 * Object fields stay null. The Object-typed fields take any JSON value with no fixed shape.
 */
package com.tencent.liteav.demo.player.util;

import java.util.ArrayList;

public class ModelCourse {

    /**
     * A learning record attached to a lesson; lastTime and validDuration are boxed so a missing
     * value stays null rather than 0.
     */
    public static class Records {
        public String aiCourseItemId;
        public String intervals;
        public Long lastTime;
        public Long validDuration;
    }

    /**
     * Playback details of one lesson: its id, cover thumbnail URL, stream URL and length in
     * duration.
     */
    public static class Video {
        public double duration;
        public String id;
        public String thumbnailUrl;
        public String videoUrl;
    }

    /**
     * Product-level data of a course, nested under Course.spu; it duplicates some course fields
     * such as price, name and cover.
     */
    public static class Spu {
        public String categoryId;
        public int courseCount;
        public String createTime;
        public Object description;
        public String id;
        public String imgCover;
        public String imgCoverMini;
        public int isDelete;
        public boolean isShow;
        public double markingPrice;
        public int mediaType;
        public String name;
        public Object notice;
        public Object outline;
        public Object parentNotice;
        public double price;
        public int showChapter;
        public int showCoverImg;
        public String simpleDescription;
        public int sort;
        public int status;
        public String suitAge;
        public String updateTime;
        public Object videoUrl;
    }

    /**
     * Root object that ModelParser produces; chapterList gives the chapter and lesson tree, and
     * spu gives the product data.
     */
    public static class Course {
        public ArrayList<Object> abilityList;
        public String activityId;
        public Object activityTag;
        public String aiCourseSpuId;
        public String categoryId;
        /**
         * Holds the chapters in JSON order; it stays null when the JSON has no chapterList key.
         */
        public ArrayList<ChapterList> chapterList;
        public int checkinDays;
        public int collectCount;
        public int commentCount;
        public int courseCount;
        public ArrayList<Object> courseTags;
        public int courseType;
        public String createTime;
        public String description;
        public int getStarCount;
        public Object groupBuyActivity;
        public Object groupBuyActivityId;
        public Object groupBuyActivityUrl;
        public int hasPaid;
        public String id;
        public String imgCover;
        public Object imgCoverHeight;
        public String imgCoverMini;
        public Object imgCoverWidth;
        public int isCollect;
        public int isComment;
        public int isShare;
        public Object latestLearnedRecord;
        public Object latestLearnedRecordId;
        public double markingPrice;
        public int mediaType;
        public String name;
        public int paidCount;
        public String poster;
        public double price;
        public int shareCount;
        public String shareUrl;
        public String shareUrlQRCode;
        public int showChapter;
        public int show_cover_img;
        public String simpleDescription;
        public int sort;
        public Spu spu;
        public String subCategoryId;
        public String suitAge;
        public int totalStarCount;
        public String updateTime;
        public Object videoUrl;
        public Object wxHeadImg;
        public Object wxName;
        public Object wxNumber;
        public Object wxQrCode;
    }

    /**
     * One lesson inside a chapter; video holds its playable media, and getRecord holds its
     * learning record when present.
     */
    public static class ItemList {
        public String aiCourseItemChapterId;
        public String aiCourseSkuId;
        public Object audioId;
        public String clockInUserCount;
        public int enable;
        public int freeTime;
        public Records getRecord;
        public int getStarCount;
        public int hasClockIn;
        public int hasReply;
        public int hasReport;
        public String id;
        public String imgCover;
        public String name;
        public int payType;
        public int readCount;
        public String readCountStr;
        public Object richText;
        public int sort;
        public Object splitList;
        public ArrayList<Object> starList;
        public int totalStarCount;
        public int type;
        public Video video;
        public String videoId;
    }

    /**
     * A chapter of a course with its name, cover and ordered list of lessons.
     */
    public static class ChapterList {
        public String aiCourseSkuId;
        public String coverImgUrl;
        public String id;
        public ArrayList<ItemList> itemList;
        public String name;
    }
}
