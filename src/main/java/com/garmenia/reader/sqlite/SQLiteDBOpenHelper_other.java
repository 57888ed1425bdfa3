/*
 * Creates and upgrades a single SQLite file, other.sqlite, through Android's SQLiteOpenHelper. The
 * helper calls onCreate when the file is new and onUpgrade when its stored version is below the
 * one passed to super. onCreate builds eight tables for chat messages, user profiles,
 * SimpleMessage entries, group messages, groups, group members, notifications and system messages,
 * each keyed by an autoincrement integer id. onUpgrade handles one exact step in place and
 * otherwise drops every table and calls onCreate again. The framework runs both callbacks inside a
 * transaction, so a failing statement rolls the file back.
 */
package com.garmenia.reader.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBOpenHelper_other extends SQLiteOpenHelper {

    /**
     * Passed to super as the requested schema version. Raising it makes the helper call onUpgrade
     * with the stored and requested numbers on the next open.
     */
    private static final int version = 1;
    /**
     * Static and not final, yet nothing in this class reassigns it. The constructor reads it each
     * time, and a bare file name resolves inside the app's database directory.
     */
    private static String name = "other.sqlite";

    /**
     * Constructing the helper does not open the file. The first getWritableDatabase or
     * getReadableDatabase call opens it and triggers onCreate or onUpgrade as needed.
     */
    public SQLiteDBOpenHelper_other(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column types follow SQLite affinity rules rather than fixed widths. varchar(n) gets text
        // affinity with no length limit, smallint and integer get integer affinity, and long,
        // which matches none of the rules, gets numeric affinity. IF NOT EXISTS keeps each
        // statement from failing when the table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS chat_message("
                + "id integer primary key autoincrement," + "messageId varchar(50) not null,"
                + "fromuser varchar(50)," + "touser varchar(50),"
                + "message varchar(100)," + "dateTimelong long ,"
                + "msgtype varchar(50)," + "filePath varchar(100)," + "imageUrl varchar(100),"
                + "voiceUrl varchar(100)," + "videoUrl varchar(100)," + "duration integer,"
                + "image64_str text,"
                + "isDelivered smallint default 0," + "isDisplayed smallint default 0,"
                + "isSend smallint default 0,"
                + "isdelete smallint default 0,"
                + "showId varchar(50),"
                + "showAvatar varchar(100),"
                + "msgIdForRevoke varchar(100)"
                + ")");
        // Only userId is required. A row inserted without isFriend or isdelete stores 0 for them,
        // and nothing here stops two rows from sharing the same userId.
        db.execSQL("CREATE TABLE IF NOT EXISTS userBean(" + "id integer primary key autoincrement," + "userId varchar(50) not null,"
                + "account varchar(50)," + "password varchar(50),"
                + "sex varchar(2),"
                + "smallAvatar varchar(50),"
                + "name varchar(50),"
                + "largeAvatar varchar(50)," + "email varchar(50),"
                + "phone varchar(50)," + "education varchar(50),"
                + "interests varchar(50),"
                + "atBusiness varchar(50)," + "goodat varchar(50),"
                + "selfintroduce varchar(50)," + "jid varchar(50)," + "isFriend smallint default 0,"
                + "isdelete smallint default 0"
                + ")");
        // modifytime is the only not-null column besides the id, so an insert into simpleMessage
        // that leaves it out fails with a constraint error.
        db.execSQL("CREATE TABLE IF NOT EXISTS simpleMessage(" + "id integer primary key autoincrement,"
                + "type smallint default 0,"
                + "userId varchar(50),"
                + "nickName varchar(50),"
                + "jid varchar(50),"
                + "headerpic_url varchar(50),"
                + "cMsgid varchar(50),"
                + "messageId varchar(50),"
                + "dateString varchar(50),"
                + "dateTimelong long," + "msgtype smallint,"
                + "message varchar(50)," + "groupId varchar(50),"
                + "groupName varchar(50)," + "headsmallImageUrl varchar(50),"
                + "headlargerImageUrl varchar(50),"
                + "modifytime long not null,"
                + "notReadNumble smallint default 0,"
                + "isdelete smallint default 0"
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS groupMessage(" + "id integer primary key autoincrement,"
                + "groupId varchar(50),"
                + "gid varchar(50),"
                + "gMessageId varchar(50),"
                + "msg_text varchar(50),"
                + "link_image varchar(50)," + "link_voice varchar(50),"
                + "link_video varchar(100),"
                + "string2ImageCode text,"
                + "voice_len integer,"
                + "erroCode varchar(50),"
                + "erroMsg varchar(50),"
                + "msg_Date long,"
                + "msgType smallint,"
                + "fromuser varchar(50),"
                + "touser varchar(50),"
                + "fromuserName varchar(50),"
                + "fromouserhead varchar(50),"
                + "filePath varchar(50),"
                + "isSendMessage smallint default 0,"
                + "isSendSuccess smallint default 0,"
                + "isReaded smallint default 0,"
                + "oldGroupId varchar(50),"
                + "newGroupId varchar(50),"
                + "gcb_newAvater varchar(50),"
                + "gcb_newName varchar(50),"
                + "gcb_userid varchar(50),"
                + "msgIdForRevoke varchar(100),"
                + "isdelete smallint default 0"
                + ")");
        // status is the only column in this schema that defaults to 1. The isdelete flags default
        // to 0, and mynotify.type defaults to -1.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "mychatgroup" + "("
                + "id integer primary key autoincrement,"
                + "groupId varchar(50)," + "name varchar(50),"
                + "headsmallImageUrl varchar(50),"
                + "headlargerImageUrl varchar(50),"
                + "introduction varchar(50)," + "harmastId varchar(50),"
                + "harmastName varchar(50)," + "isPrivates varchar(50),"
                + "status smallint default 1," + "isdelete smallint default 0,"
                + "picturecount smallint,"
                + "membercount smallint,"
                + "groupType varchar(50)"
                + ")");
        // No unique constraint covers groupId and userId together, so saving the same member twice
        // leaves two identical rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS groupMember(" + "id integer primary key autoincrement,"
                + "groupId varchar(50)," + "userId varchar(50)" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS mynotify(" + "id integer primary key autoincrement,"
                + "notifyId varchar(50),"
                + "gid  varchar(50)," + "gname varchar(50)," + "gavatar varchar(50)," + "uid varchar(50)," + "name varchar(50),"
                + "avatar varchar(50)," + "post varchar(50)," + "type smallint default -1," + "state varchar(50),"
                + "date long," + "isGroupNotify smallint default 0,"
                + "isDelete smallint default 0" + ")");

        // msgid is declared varchar(20), but under text affinity a longer id is still stored in
        // full.
        db.execSQL("CREATE TABLE IF NOT EXISTS system_message(" + "id integer primary key autoincrement,"
                + "msgid varchar(20),"
                + "fromuser  varchar(50)," + "touser varchar(50)," + "title varchar(200)," + "body varchar(500)," + "value varchar(50),"
                + "type varchar(50)," + "datetime long," + "isread smallint default 0" + ")");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only the exact pair of old 1 and new 2 alters the table in place and keeps existing
        // rows. Any other pair, for example old 1 with new 3, falls to the else branch.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("alter table groupMessage add column link_video varchar(100) ");
        } else {
            // Every table that onCreate builds is dropped first, so any upgrade other than 1 to 2
            // discards all stored rows.
            db.execSQL("DROP TABLE IF EXISTS " + "chat_message");
            db.execSQL("DROP TABLE IF EXISTS " + "userBean");
            db.execSQL("DROP TABLE IF EXISTS " + "simpleMessage");
            db.execSQL("DROP TABLE IF EXISTS " + "groupMessage");
            db.execSQL("DROP TABLE IF EXISTS " + "mychatgroup");
            db.execSQL("DROP TABLE IF EXISTS " + "groupMember");
            db.execSQL("DROP TABLE IF EXISTS " + "mynotify");
            db.execSQL("DROP TABLE IF EXISTS " + "system_message");

            // Rebuilds the schema on the same db handle, inside the transaction the helper already
            // opened for the upgrade.
            onCreate(db);
        }
    }

}
