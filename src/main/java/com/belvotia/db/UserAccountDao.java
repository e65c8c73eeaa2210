/*
 * Stores login accounts in one SQLite table, t_user, where rows are found by user name.
 * createTableSql supplies the schema. insert and saveSyncAccount each open a transaction on the
 * DBOpenHelper database and look the name up through queryByName. They then either run the
 * parameterised insert statement or update the rows matching user_name, stamping times from
 * TimeUtil. The read methods map cursor rows into UserEntity objects, and queryAll and getLastOne
 * sort by update_time descending.
 */
package com.belvotia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.belvotia.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户账号数据库操作类
 */
public class UserAccountDao {

    /*user_id	用户ID	主键
    user_flag 用户标识
    user_name	用户名/手机号码
    user_password 用户密码
    create_time	创建时间
    update_time	更新时间*/

    public static String createTableSql(){
        // user_id is an INTEGER PRIMARY KEY, so SQLite assigns it itself when the insert statement
        // leaves it out; user_name and user_password are NOT NULL.
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE ").append("t_user").append("(");
        sb.append("user_id").append(" INTEGER PRIMARY KEY,");
        sb.append("user_flag").append(" TEXT INTEGER,");
        sb.append("user_name").append(" TEXT VARCHAR(50) NOT NULL,");
        sb.append("user_password").append(" TEXT VARCHAR(30) NOT NULL,");
        sb.append("create_time").append(" TEXT VARCHAR(30),");
        sb.append("update_time").append(" TEXT VARCHAR(30));");
        return sb.toString();
    }

    /**
     * Works as an upsert by name: an unknown name gets a new row with create_time and update_time
     * both set to the same now value, while a known name keeps its row and create_time but takes
     * the new password, flag and update_time.
     */
    public static void insert(Context context, String accountName, String password, int userFlag){
        String time = TimeUtil.getNowTimeString();
        SQLiteDatabase database = DBOpenHelper.getDatabase(context);
        // The existence check and the write sit between beginTransaction and endTransaction, and
        // the change is kept only because setTransactionSuccessful is called before
        // endTransaction.
        database.beginTransaction();
        //查询账号是否已存在
        List<UserEntity> accounts = queryByName(context, accountName);
        if (accounts.isEmpty()){
            // Argument order must match getInsertSql: flag, name, password, create_time,
            // update_time; String.valueOf turns a null name or password into the text "null"
            // rather than a SQL NULL.
            database.execSQL(getInsertSql(), new Object[]{userFlag, String.valueOf(accountName), String.valueOf(password), time, time});
            Log.d("SQL", "数据库插入成功：" + accountName);
        } else {
            //已存在则修改密码
            UserEntity account = accounts.get(0);
            ContentValues values = new ContentValues();
            values.put("user_password", password);
            values.put("user_flag", userFlag);
            values.put("update_time", time);
            // The name taken from the found row equals accountName, since the lookup matched on
            // it, so every row with that name is updated.
            database.update("t_user", values, "user_name = ?", new String[]{account.getUserName()});
            Log.d("SQL", "数据库修改成功：" + accountName);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 保存同步来的用户数据
     * @param context 上下文
     * @param remoteAccount 同步来的用户数据
     */
    public static void saveSyncAccount(Context context, UserEntity remoteAccount) {
        // A null entity, or one whose name or password is null or empty, is dropped before the
        // database is opened, so nothing is written.
        if (remoteAccount == null) {
            return;
        }
        String accountName = remoteAccount.getUserName();
        String password = remoteAccount.getUserPassword();
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(password)) {
            return;
        }

        String time = TimeUtil.getNowTimeString();
        SQLiteDatabase database = DBOpenHelper.getDatabase(context);
        database.beginTransaction();

        //查询账号是否已存在
        List<UserEntity> accounts = queryByName(context, remoteAccount.getUserName());
        if (accounts.isEmpty()) {
            // A new row takes the remote flag, and both time columns get the same now value.
            database.execSQL(getInsertSql(), new Object[]{remoteAccount.getUserFlag(), accountName, password, time, time});
            Log.d("SQL", "数据库插入成功：" + accountName);
        } else {
            // Only a row whose stored password differs from the remote one is rewritten, and only
            // its password and update_time change; for example local "abc" and remote "abc" leave
            // the row and its update_time ordering untouched.
            for (UserEntity localAccount : accounts) {
                if (accountName.equals(localAccount.getUserName()) && !password.equals(localAccount.getUserPassword())) {
                    //保存同步来的用户登录数据的密码，修改更新时间
                    //若已存在则修改同步来的账号密码
                    ContentValues values = new ContentValues();
                    values.put("user_password", remoteAccount.getUserPassword());
                    values.put("update_time", time);
                    database.update("t_user", values, "user_name = ?", new String[]{remoteAccount.getUserName()});
                    Log.d("SQL", "数据库修改成功：" + accountName);
                }
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Reads only user_name, user_password and user_flag from the values and passes them to the
     * three-argument insert; any other keys are ignored.
     */
    public static void insert(Context context, ContentValues values){
        if (values == null) return;
        insert(context, values.getAsString("user_name"),
                values.getAsString("user_password"),
                values.getAsInteger("user_flag"));
    }

    public static void deleteByName(Context context, String accountName){
        SQLiteDatabase database = DBOpenHelper.getDatabase(context);
        // Removes every row with exactly this name; the success log line is written whether or not
        // any row matched.
        database.delete("t_user", "user_name = ?", new String[]{accountName});
        Log.d("SQL", "数据库删除成功：" + accountName);
    }

    /**
     * Returns all accounts sorted by the update_time text, highest first; an empty table gives an
     * empty list.
     */
    public static List<UserEntity> queryAll(Context context){
        SQLiteDatabase database = DBOpenHelper.getDatabase(context);
        Cursor cursor = database.rawQuery(getSelectAllSql(), null);
        List<UserEntity> accounts = new ArrayList<>();
        while (cursor.moveToNext()){
            UserEntity account = new UserEntity();
            // Column indexes are looked up by name, so this mapping does not depend on the column
            // order in the table.
            account.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            account.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            account.setUserFlag(cursor.getInt(cursor.getColumnIndex("user_flag")));
            account.setUserPassword(cursor.getString(cursor.getColumnIndex("user_password")));
            account.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
            account.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
            accounts.add(account);
        }
        cursor.close();
        return accounts;
    }

    /**
     * Returns the single row with the highest update_time, or null when the table is empty,
     * because the query ends in LIMIT 1.
     */
    public static UserEntity getLastOne(Context context) {
        SQLiteDatabase database = DBOpenHelper.getDatabase(context);
        Cursor cursor = database.rawQuery(getLastOneSql(), null);
        UserEntity account = null;
        while (cursor.moveToNext()){
            account = new UserEntity();
            account.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            account.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            account.setUserFlag(cursor.getInt(cursor.getColumnIndex("user_flag")));
            account.setUserPassword(cursor.getString(cursor.getColumnIndex("user_password")));
            account.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
            account.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
        }
        cursor.close();
        return account;
    }

    public static List<UserEntity> queryByName(Context context, String accountName){
        SQLiteDatabase database = DBOpenHelper.getDatabase(context);
        // The name is bound to the single placeholder rather than spliced into the SQL, so quotes
        // in a name cannot change the statement.
        Cursor cursor = database.rawQuery(getSelectByNameSql(), new String[]{String.valueOf(accountName)});
        List<UserEntity> accounts = new ArrayList<>();
        while (cursor.moveToNext()){
            UserEntity account = new UserEntity();
            account.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            account.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            account.setUserPassword(cursor.getString(cursor.getColumnIndex("user_password")));
            account.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
            account.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
            accounts.add(account);
        }
        cursor.close();
        return accounts;
    }

    private static String getSelectByNameSql(){
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append("t_user").append(" u");
        // The alias u only qualifies the column, and the one ? is filled by queryByName.
        sb.append(" WHERE u.").append("user_name").append(" = ?;");
        return sb.toString();
    }

    private static String getSelectAllSql(){
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append("t_user").append(" u");
        sb.append(" ORDER BY u.").append("update_time").append(" DESC;");
        return sb.toString();
    }

    private static String getLastOneSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append("t_user").append(" u");
        // Same ordering as getSelectAllSql, so getLastOne returns the first row that queryAll
        // would list.
        sb.append(" ORDER BY u.").append("update_time").append(" DESC");
        sb.append(" LIMIT 1;");
        return sb.toString();
    }

    /*user_id	用户ID	主键
    user_flag 用户标识
    user_name	用户名/手机号码
    user_password 用户密码
    create_time	创建时间
    update_time	更新时间*/
    private static String getInsertSql() {
        // user_id is not listed, so SQLite assigns it; callers must pass exactly five values in
        // the column order built here.
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ").append("t_user").append("(");
        sb.append("user_flag").append(",");
        sb.append("user_name").append(",");
        sb.append("user_password").append(",");
        sb.append("create_time").append(",");
        sb.append("update_time").append(") VALUES ");
        sb.append("(?,?,?,?,?);");
        return sb.toString();
    }

}
