/*
 * Syncs one user's exam data between five local tables (answers, errors, favourites, records,
 * results) and a JSON snapshot. assembleJson reads each table for the user on a background
 * AsyncTask, builds one object keyed by table name plus DeviceID, and passes its text to the
 * listener's receiveData on the main thread. resolveUserData strips HTML tags from a downloaded
 * response and, on a second task, parses it and inserts the rows not yet stored locally inside one
 * transaction, then reports the outcome through noticeSynchroned. The Context given to the
 * constructor must implement DataSyncListener.
 */
package com.minovex.app.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minovex.app.entity.db.ExamAnswerEntity;
import com.minovex.app.entity.db.ExamErrorEntity;
import com.minovex.app.entity.db.ExamFavouriteEntity;
import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.app.entity.db.ExamResultEntity;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.db.TSQLiteDatabase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncManager {
    private static final String TAG = "DataSyncManager";

    /**
     * One model per table, all built on the same sqlLiteDatabase passed to the constructor.
     */
    private ExamAnswerModel examAnswerModel;
    private ExamRecordModel examRecordModel;
    private ExamFavModel examFavModel;
    private ExamErrorModel examErrorModel;
    private ExamResultModel examResultModel;

    /**
     * Both tasks report through this listener from onPostExecute, so results reach it on the main
     * thread.
     */
    private DataSyncListener dataSyncListener;
    private TSQLiteDatabase sqlLiteDatabase;

    public DataSyncManager(Context context, TSQLiteDatabase sqlLiteDatabase) {
        this.sqlLiteDatabase = sqlLiteDatabase;
        examAnswerModel = new ExamAnswerModel(sqlLiteDatabase);
        examRecordModel = new ExamRecordModel(sqlLiteDatabase);
        examFavModel = new ExamFavModel(sqlLiteDatabase);
        examErrorModel = new ExamErrorModel(sqlLiteDatabase);
        examResultModel = new ExamResultModel(sqlLiteDatabase);
        // The cast throws ClassCastException here, at construction, when the Context does not
        // implement DataSyncListener.
        dataSyncListener = (DataSyncListener) context;
    }

    /**
     * 组成数据
     * 将5个表的当前用户的数据组装成Json,
     *
     * @param user_id
     */
    public void assembleJson(String user_id, String deviceId) {
        // A new task is created for each call because an AsyncTask instance can be executed only
        // once; the JSON comes back later through receiveData, not as a return value.
        DataSynchronizationReadTask dataSynchronizationReadTask = new DataSynchronizationReadTask();
        dataSynchronizationReadTask.execute(user_id, deviceId);
    }

    /**
     * 后台读取当前用户数据并组装成Json
     */
    private class DataSynchronizationReadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Arguments arrive in the order passed to execute: user id first, then device id.
            String user_id = params[0];
            String deviceId = params[1];

            // All five tables are read for this user before any JSON is built.
            List<ExamAnswerEntity> examAnswerEntities = examAnswerModel.getAnswerCurrentUser(user_id);
            List<ExamErrorEntity> examErrorEntities = examErrorModel.getExamErrorCurrentUser(user_id);
            List<ExamFavouriteEntity> examFavouriteEntities = examFavModel.getExamFavCurrentUser(user_id);
            List<ExamRecordEntity> examRecordEntities = examRecordModel.getExamRecordCurrentUser(user_id);
            List<ExamResultEntity> examResultEntities = examResultModel.getExamResultCurrentUser(user_id);

            JSONObject root = new JSONObject();
            JSONArray answer_array = new JSONArray();
            JSONArray error_array = new JSONArray();
            JSONArray favourite_array = new JSONArray();
            JSONArray record_array = new JSONArray();
            JSONArray result_array = new JSONArray();

            // If a put throws, that item's remaining keys are skipped, but the partly filled
            // object is still added to the array; the four loops below work the same way.
            for (ExamAnswerEntity examAnswerEntity : examAnswerEntities) {
                JSONObject answer_item = new JSONObject();
                try {
                    answer_item.put("answer", examAnswerEntity.getAnswer());
                    answer_item.put("result_id", examAnswerEntity.getResult_id());
                    answer_item.put("exam_id", examAnswerEntity.getExam_id());
                } catch (JSONException e) {
                    TLogger.e(TAG, "答案表组装json出错");
                }
                answer_array.put(answer_item);
            }
            for (ExamErrorEntity examErrorEntity : examErrorEntities) {
                JSONObject error_item = new JSONObject();
                try {
                    error_item.put("exam_id", examErrorEntity.getExam_id());
                    error_item.put("exam_type", examErrorEntity.getExam_type());
                    error_item.put("result_id", examErrorEntity.getResult_id());
                    error_item.put("user_id", examErrorEntity.getUser_id());
                    error_item.put("tag_name", examErrorEntity.getTag_name());
                } catch (JSONException e) {
                    TLogger.e(TAG, "错题表组装json出错");
                }
                error_array.put(error_item);
            }
            // Favourite items carry no result_id, unlike answers, errors and records.
            for (ExamFavouriteEntity favourite_item : examFavouriteEntities) {
                JSONObject favourite_perItem = new JSONObject();
                try {
                    favourite_perItem.put("exam_type", favourite_item.getExam_type());
                    favourite_perItem.put("exam_id", favourite_item.getExam_id());
                    favourite_perItem.put("user_id", favourite_item.getUser_id());
                    favourite_perItem.put("tag_name", favourite_item.getTag_name());
                } catch (JSONException e) {
                    TLogger.e(TAG, "收藏表组装json出错");
                }
                favourite_array.put(favourite_perItem);
            }
            // Records are the only items that carry time and is_true, and the import reads both
            // back.
            for (ExamRecordEntity examRecordEntity : examRecordEntities) {
                JSONObject record_item = new JSONObject();
                try {
                    record_item.put("exam_type", examRecordEntity.getExam_type());
                    record_item.put("exam_id", examRecordEntity.getExam_id());
                    record_item.put("time", examRecordEntity.getTime());
                    record_item.put("result_id", examRecordEntity.getResult_id());
                    record_item.put("user_id", examRecordEntity.getUser_id());
                    record_item.put("tag_name", examRecordEntity.getTag_name());
                    record_item.put("is_true", examRecordEntity.getIs_true());

                } catch (JSONException e) {
                    TLogger.e(TAG, "记录表组装json出错");
                }
                record_array.put(record_item);
            }
            for (ExamResultEntity examResultEntity : examResultEntities) {
                JSONObject result_item = new JSONObject();
                try {
                    result_item.put("result_id", examResultEntity.getResult_id());
                    result_item.put("year", examResultEntity.getYear());
                    result_item.put("roll", examResultEntity.getRoll());
                    result_item.put("allcount", examResultEntity.getAllcount());
                    result_item.put("lastIndex", examResultEntity.getLastIndex());
                    result_item.put("maxIndex", examResultEntity.getMaxIndex());
                    result_item.put("allTime", examResultEntity.getAllTime());
                    result_item.put("lastTime", examResultEntity.getLastTime());
                    // Null sequences become empty strings so that the keys stay in the output,
                    // because org.json's put removes a key whose value is null.
                    result_item.put("errorArray", examResultEntity.getErrorArray() == null ? "" : examResultEntity.getErrorArray());
                    result_item.put("trueArray", examResultEntity.getTrueArray() == null ? "" : examResultEntity.getTrueArray());
                    result_item.put("markArray", examResultEntity.getMarkArray() == null ? "" : examResultEntity.getMarkArray());
                    result_item.put("isSubmit", examResultEntity.getIsSubmit());
                    result_item.put("score", examResultEntity.getScore());
                    result_item.put("exam_type", examResultEntity.getExam_type());
                    result_item.put("user_id", examResultEntity.getUser_id());
                } catch (JSONException e) {
                    TLogger.e(TAG, "考试表组装json出错");
                }
                result_array.put(result_item);

            }
            // The top-level keys are the five table names plus DeviceID; the import reads the same
            // names from the data_json string and compares DeviceID with the local device id.
            try {
                root.put("tb_exam_answer", answer_array);
                root.put("tb_exam_error", error_array);
                root.put("tb_exam_favourite", favourite_array);
                root.put("tb_exam_record", record_array);
                root.put("tb_exam_result", result_array);
                root.put("DeviceID", deviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return root.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after doInBackground and hands the JSON text to the
            // listener.
            dataSyncListener.receiveData(s);
        }
    }

    /**
     * Only cleans the text and starts the import task; the outcome arrives later through
     * noticeSynchroned.
     */
    public void resolveUserData(String userJsonData, String deviceId, String user_id) {
        // 去除HTML标签
        String response = TStringUtils.delHTMLTag(userJsonData);

        DataSynchronizationInsertTask dataSynchronizationInsertTask = new DataSynchronizationInsertTask();
        // Parameters are positional and are read back in the same order: response, device id, user
        // id.
        dataSynchronizationInsertTask.execute(response, deviceId, user_id);
    }


    /**
     * Implemented by the Context given to the constructor: receiveData gets the exported JSON
     * text, and noticeSynchroned gets true when the import parsed fully and false on a
     * JSONException.
     */
    public interface DataSyncListener {
        void receiveData(String userData);
        void noticeSynchroned(boolean noticeSynchroned);
    }

    /**
     * 后台将数据插入到数据库
     */
    private class DataSynchronizationInsertTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String response = params[0];
            String deviceId = params[1];
            String user_id = params[2];

            // 清除与插入在同一事务中，解析出错时一并回滚
            SQLiteDatabase db = sqlLiteDatabase.openReadable(null);
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached; otherwise everything done since this call is rolled back.
            db.beginTransaction();
            try {
                // A missing key or wrong type anywhere below throws JSONException and ends the
                // import with false. The rows deleted or inserted before that point are rolled back.
                JSONObject jsonObject = new JSONObject(response);
                int errorCode = jsonObject.getInt("errorCode");
                // A nonzero errorCode is only logged and parsing continues, so the import still
                // runs if content is present.
                if (errorCode != 0) {
                    TLogger.e(TAG, "下载用户数据失败，errorCode不是0，请检查");
                }
                Object content = jsonObject.get("content");
                // Only an object-valued content is imported; any other value, such as an array or
                // a string, goes straight to the commit and the task still reports true.
                if (content instanceof JSONObject) {
                    JSONObject contentObj = jsonObject.getJSONObject("content");
                    // data_json holds the snapshot as a string, so it is parsed a second time into
                    // its own object.
                    String dataJson = contentObj.getString("data_json");
                    JSONObject contentJson = new JSONObject(dataJson);
                    String deviceIdDB = contentJson.getString("DeviceID");
                    // 设备不同时先清除本地该用户的数据
                    if (!deviceIdDB.equals(deviceId)) {
                        // On a different device the downloaded data replaces this user's local
                        // rows; on the same device local rows are kept and only the missing ones
                        // are added by the loops below.
                        examAnswerModel.delete(user_id);
                        examErrorModel.delete(user_id);
                        examFavModel.delete(user_id);
                        examRecordModel.delete(user_id);
                        examResultModel.deleteResult(user_id);
                    }
                    // All five arrays are fetched before any insert, so a missing array ends the
                    // import before any row is added.
                    JSONArray resultJsonAdds = contentJson.getJSONArray("tb_exam_result");
                    JSONArray answerJsonAdds = contentJson.getJSONArray("tb_exam_answer");
                    JSONArray favouriteJsonAdds = contentJson.getJSONArray("tb_exam_favourite");
                    JSONArray recordJsonAdds = contentJson.getJSONArray("tb_exam_record");
                    JSONArray errorJsonAdds = contentJson.getJSONArray("tb_exam_error");
                    // The length check only skips an empty loop; results are inserted first, then
                    // answers, favourites, records and errors.
                    if (resultJsonAdds.length() != 0) {// 加入考试表
                        for (int i = 0; i < resultJsonAdds.length(); i++) {
                            JSONObject row = resultJsonAdds.getJSONObject(i);
                            // Duplicates are found by result_id and the user_id argument, while
                            // the stored row takes the user_id written inside the JSON row.
                            if (!examResultModel.isExist(row.getString("result_id"), user_id)) {
                                ExamResultEntity examResultEntity = new ExamResultEntity();
                                examResultEntity.setAllcount(row.getInt("allcount"));
                                examResultEntity.setAllTime(row.getInt("allTime"));
                                // isNull is true for both a JSON null and a missing key; either
                                // leaves the empty-string default, and the same holds for
                                // markArray and trueArray below.
                                if (!row.isNull("errorArray")) {
                                    examResultEntity.setErrorArray(row.getString("errorArray"));
                                }
                                examResultEntity.setExam_type(row.getInt("exam_type"));
                                examResultEntity.setIsSubmit(row.getInt("isSubmit"));
                                examResultEntity.setLastIndex(row.getInt("lastIndex"));
                                examResultEntity.setLastTime(row.getInt("lastTime"));
                                if (!row.isNull("markArray")) {
                                    examResultEntity.setMarkArray(row.getString("markArray"));
                                }
                                examResultEntity.setMaxIndex(row.getInt("maxIndex"));
                                examResultEntity.setResult_id(row.getString("result_id"));
                                examResultEntity.setRoll(row.getString("roll"));
                                examResultEntity.setScore(row.getInt("score"));
                                if (!row.isNull("trueArray")) {
                                    examResultEntity.setTrueArray(row.getString("trueArray"));
                                }
                                examResultEntity.setUser_id(row.getString("user_id"));
                                examResultEntity.setYear(row.getString("year"));
                                // A failed insert is only logged; the loop goes on and the
                                // transaction can still commit.
                                boolean isInsertExamResult = examResultModel.insertData(examResultEntity);
                                if (!isInsertExamResult) {
                                    TLogger.e(TAG, "考试表插入数据失败,请查看");
                                }
                            }
                        }
                    }
                    if (answerJsonAdds.length() != 0) {// 加入答案表
                        for (int i = 0; i < answerJsonAdds.length(); i++) {
                            JSONObject row = answerJsonAdds.getJSONObject(i);
                            // Answers are checked by user and exam_id, so result_id plays no part
                            // in the check, and the entity built here is given no user id.
                            if (!examAnswerModel.isExist(user_id, row.getString("exam_id"))) {
                                ExamAnswerEntity examAnswerEntity = new ExamAnswerEntity();
                                examAnswerEntity.setAnswer(row.getString("answer"));
                                examAnswerEntity.setExam_id(row.getString("exam_id"));
                                examAnswerEntity.setResult_id(row.getString("result_id"));
                                boolean isInsertAnswer = examAnswerModel.insertData(examAnswerEntity);
                                if (!isInsertAnswer) {
                                    TLogger.e(TAG, "答案表插入数据失败");
                                }
                            }
                        }
                    }

                    if (favouriteJsonAdds.length() != 0) {
                        for (int i = 0; i < favouriteJsonAdds.length(); i++) {
                            JSONObject row = favouriteJsonAdds.getJSONObject(i);
                            // Favourites are also checked by user and exam_id, and the row's
                            // tag_name must be present as a string.
                            if (!examFavModel.isExist(user_id, row.getString("exam_id"))) {
                                ExamFavouriteEntity examFavouriteEntity = new ExamFavouriteEntity();
                                examFavouriteEntity.setExam_id(row.getString("exam_id"));
                                examFavouriteEntity.setExam_type(row.getInt("exam_type"));
                                examFavouriteEntity.setTag_name(row.getString("tag_name"));
                                examFavouriteEntity.setUser_id(row.getString("user_id"));
                                boolean isInsertFavourite = examFavModel.insert(examFavouriteEntity);
                                if (!isInsertFavourite) {
                                    TLogger.e(TAG, "收藏表插入数据失败,请查看");
                                }
                            }
                        }
                    }
                    if (recordJsonAdds.length() != 0) {
                        for (int i = 0; i < recordJsonAdds.length(); i++) {
                            JSONObject row = recordJsonAdds.getJSONObject(i);
                            // Records are checked on user, result_id and exam_id together, unlike
                            // answers and favourites, which use exam_id alone.
                            if (!examRecordModel.isRecordExist(user_id, row.getString("result_id"), row.getString("exam_id"))) {
                                ExamRecordEntity examRecordEntity = new ExamRecordEntity();
                                examRecordEntity.setExam_id(row.getString("exam_id"));
                                examRecordEntity.setExam_type(row.getInt("exam_type"));
                                // is_true must be present and readable as an int; time is stored
                                // as the string that was sent.
                                examRecordEntity.setIs_true(row.getInt("is_true"));
                                examRecordEntity.setResult_id(row.getString("result_id"));
                                examRecordEntity.setTag_name(row.getString("tag_name"));
                                examRecordEntity.setTime(row.getString("time"));
                                examRecordEntity.setUser_id(row.getString("user_id"));
                                boolean isInsertRecord = examRecordModel.insertData(examRecordEntity);
                                if (!isInsertRecord) {
                                    TLogger.e(TAG, "做题记录表插入数据失败");
                                }
                            }
                        }
                    }
                    if (errorJsonAdds.length() != 0) {// 加入错题表
                        for (int i = 0; i < errorJsonAdds.length(); i++) {
                            JSONObject row = errorJsonAdds.getJSONObject(i);
                            // Here exam_id is passed before user_id, the reverse of the answer and
                            // favourite checks.
                            if (!examErrorModel.isExist(row.getString("exam_id"), user_id)) {
                                ExamErrorEntity examErrorEntity = new ExamErrorEntity();
                                examErrorEntity.setExam_id(row.getString("exam_id"));
                                examErrorEntity.setExam_type(row.getInt("exam_type"));
                                examErrorEntity.setResult_id(row.getString("result_id"));
                                examErrorEntity.setTag_name(row.getString("tag_name"));
                                examErrorEntity.setUser_id(row.getString("user_id"));
                                boolean isInsertError = examErrorModel.insertData(examErrorEntity);
                                if (!isInsertError) {
                                    TLogger.e(TAG, "错题记录表插入数据失败");
                                }
                            }
                        }
                    }
                }
                // Reached only when every parse above succeeded, so the deletions and inserts are
                // committed together.
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                // Also returned after a partial import; endTransaction undoes it.
                return false;
            } finally {
                // Runs on every path, including the early return, so the transaction ends on the
                // same background thread that began it.
                db.endTransaction();
            }
            // Exceptions other than JSONException, such as SQLite errors, are not caught; they
            // leave the task after the rollback in finally.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Passes the boolean to the listener on the main thread; this is the only signal that
            // the import has finished.
            dataSyncListener.noticeSynchroned(aBoolean);
        }
    }
}
