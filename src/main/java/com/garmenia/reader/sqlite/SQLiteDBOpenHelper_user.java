/*
 * Manages a per-user SQLite file through Android's SQLiteOpenHelper, with a version 8 schema close
 * to the one built for other.sqlite. chat_message adds smallImageUrl, isSendSuccess, uid, name and
 * avatar, simpleMessage adds hasAt, and groupMessage adds link_smallimage, gameid, uid, name,
 * avatar and time. The file name lives in a static field that init rewrites, so init must run
 * before construction; a helper built earlier keeps the name it was given. onUpgrade adds one
 * column for the exact step from 1 to 2, and otherwise drops all eight tables and recreates them.
 */
package com.garmenia.reader.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBOpenHelper_user extends SQLiteOpenHelper {

    /**
     * Passed to super as the requested version, so every onUpgrade call made for this helper
     * receives 8 as newVersion.
     */
    private static final int version = 8;
    /**
     * Used until init runs. The field is mutable and is read by every instance constructed
     * afterwards.
     */
    private static String name = "default.sqlite";

    /**
     * Rewrites the shared name for all later constructions. For example, init("42") makes the next
     * helper open 42.sqlite, and a null userId yields null.sqlite through string concatenation.
     * Helpers that already exist keep their old name.
     */
    public static void init(String userId) {
        name = userId + ".sqlite";
    }

    /**
     * Reads the static name at this moment, so init has to be called first for the helper to open
     * the user's own file.
     */
    public SQLiteDBOpenHelper_user(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Compared with other.sqlite, this table adds smallImageUrl, isSendSuccess, uid, name and
        // avatar and drops showId and showAvatar. The varchar widths are not enforced under
        // SQLite's text affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "chat_message" + "(" + "id integer primary key autoincrement,"
                + "messageId varchar(50) not null,"
                + "fromuser varchar(50)," + "touser varchar(50),"
                + "message varchar(100)," + "dateTimelong long ,"
                + "msgtype varchar(50)," + "filePath varchar(100)," + "smallImageUrl varchar(100),"
                + "imageUrl varchar(100)," + "voiceUrl varchar(100)," + "videoUrl varchar(100)," + "duration integer,"
                + "image64_str text,"
                + "isDelivered smallint default 0," + "isDisplayed smallint default 0,"
                + "isSend smallint default 0,"
                + "isSendSuccess smallint default 0,"
                + "isdelete smallint default 0," + "uid varchar(50)," + "name varchar(50)," + "avatar varchar(100),"
                + "msgIdForRevoke varchar(100)" + ")");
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
        // Matches the other schema's simpleMessage plus hasAt, which defaults to 0. modifytime
        // stays not null, so every insert must supply it.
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
                + "hasAt smallint default 0,"
                + "isdelete smallint default 0"
                + ")");
        // Widens link_image to 100 and adds link_smallimage, gameid, uid, name, avatar and time,
        // where time is a smallint with integer affinity defaulting to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS groupMessage(" + "id integer primary key autoincrement,"
                + "groupId varchar(50),"
                + "gid varchar(50),"
                + "gMessageId varchar(50),"
                + "msg_text varchar(50),"
                + "link_smallimage varchar(100)," + "link_image varchar(100)," + "link_voice varchar(50),"
                + "link_video varchar(100),"
                + "string2ImageCode text,"
                + "voice_len integer,"
                + "erroCode varchar(50),"
                + "erroMsg varchar(50),"
                + "msg_Date long,"
                + "msgType smallint," + "fromuser varchar(50)," + "touser varchar(50),"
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
                + "isdelete smallint default 0," + "gameid varchar(50),"
                + "uid varchar(50)," + "name varchar(50)," + "avatar varchar(100)," + "time smallint default 0,"
                + "msgIdForRevoke varchar(100)"
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "mychatgroup" + "(" + "id integer primary key autoincrement,"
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
        // No unique constraint covers groupId and userId, so inserting the same member twice
        // leaves duplicate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS groupMember(" + "id integer primary key autoincrement,"
                + "groupId varchar(50)," + "userId varchar(50)" + ")");
        // type defaults to -1 when an insert omits it, and isGroupNotify and isDelete default to
        // 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS mynotify(" + "id integer primary key autoincrement,"
                + "notifyId varchar(50),"
                + "gid  varchar(50)," + "gname varchar(50)," + "gavatar varchar(50)," + "uid varchar(50)," + "name varchar(50),"
                + "avatar varchar(50)," + "post varchar(50)," + "type smallint default -1," + "state varchar(50),"
                + "date long," + "isGroupNotify smallint default 0,"
                + "isDelete smallint default 0" + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS system_message(" + "id integer primary key autoincrement,"
                + "msgid varchar(20),"
                + "fromuser  varchar(50)," + "touser varchar(50)," + "title varchar(200)," + "body varchar(500)," + "value varchar(50),"
                + "type varchar(50)," + "datetime long," + "isread smallint default 0" + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion comes from the version field, 8, so a file stored at, say, version 5 arrives
        // here as 5 and 8 and takes the else branch.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("alter table groupMessage add column link_video varchar(100) ");
        } else {
            // Dropping all eight tables discards every stored message, contact, group and
            // notification in this user's file before onCreate rebuilds it.
            db.execSQL("DROP TABLE IF EXISTS " + "chat_message");
            db.execSQL("DROP TABLE IF EXISTS " + "userBean");
            db.execSQL("DROP TABLE IF EXISTS " + "simpleMessage");
            db.execSQL("DROP TABLE IF EXISTS " + "groupMessage");
            db.execSQL("DROP TABLE IF EXISTS " + "mychatgroup");
            db.execSQL("DROP TABLE IF EXISTS " + "groupMember");
            db.execSQL("DROP TABLE IF EXISTS " + "mynotify");
            db.execSQL("DROP TABLE IF EXISTS " + "system_message");

            // Recreates the version 8 schema on the same handle, within the transaction the helper
            // opened for the upgrade.
            onCreate(db);
        }
    }

}
