/*
 * Exposes a per-database helper to script: init binds a DataBaseManager by name, and the four
 * execute and select methods run SQL on a new background thread. When the SQL finishes, each
 * method posts back through the context handler to call the script's success function with a JSON
 * string. Each method twins the callback so it outlives the script call, checks that the runtime
 * and the twin are still alive before calling, and releases the twin afterwards. ListToStr turns
 * select results, which are rows of column-to-value maps, into JSON and writes every value as a
 * string.
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.util.DataBaseManager;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DataBase {

    private TinyContext tinyContext;
    private V8 v8;
    /**
     * Assigned only by init, so init must run before any execute or select method; otherwise the
     * worker threads dereference a null manager.
     */
    private DataBaseManager mgr;

    public DataBase(TinyContext tinyContext, V8 v8) {
        this.tinyContext = tinyContext;
        this.v8 = v8;
    }


    /**
     * Serializes rows into a JSON array of objects, writing every value through String.valueOf, so
     * numbers and nulls become strings. Example: one row {id=3, name=a} yields
     * [{"id":"3","name":"a"}], with key order following the HashMap.
     */
    public String ListToStr(List<HashMap<String, Object>> mList) {

        String tmp = "[";
        for (int i = 0; i < mList.size(); i++) {
            HashMap<String, Object> hasp = mList.get(i);
            Set<String> list = hasp.keySet();
            tmp += "{";
            for (String tmpStr : list) {
                tmp += "\"" + escapeJson(tmpStr) + "\":\"";
                tmp += escapeJson(String.valueOf(hasp.get(tmpStr))) + "\",";
            }
            // Drops the comma left after the row's last key/value pair before closing the object.
            tmp = tmp.substring(0, tmp.length() - 1);
            tmp += "},";
        }
        // Drops the comma after the last object and closes the array. mList must be non-empty: the
        // callers check size() > 0 first and write an empty array literally.
        tmp = (tmp.substring(0, tmp.length() - 1)) + "]";
        return tmp;
    }

    /**
     * Backslashes are escaped first so that the backslashes added for quotes, newlines, carriage
     * returns and tabs are not doubled a second time.
     */
    private static String escapeJson(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }


    /**
     * Runs sql off the calling thread and answers the script through success with a JSON string
     * holding status and statusMsg; param is not read.
     */
    public void executeSql(final V8Object param, final String sql, V8Function success) {

        // The twin is a separate handle to the same JS function that stays usable after this call
        // returns; it is released once the callback has run.
        final V8Function twinSucc = success.twin();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, so several calls may finish and reply in any
                // order.
                final int result = mgr.executeSql(sql);

                // The reply is posted through the context handler, so the V8 calls below run on
                // the handler's thread rather than on this worker thread.
                tinyContext.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // If the runtime or the twin has been released in the meantime, the
                        // callback is skipped and no reply is sent.
                        if (v8 != null && !v8.isReleased() && !v8.isUndefined()) {
                            if (twinSucc != null && !twinSucc.isReleased() && !twinSucc.isUndefined()) {


                                String tmp = "{";

                                // Maps the manager's int result: positive gives status "400", zero
                                // gives "401", and negative gives "402". For example, result 1
                                // produces {"status":"400",...} with the success message.
                                if (result > 0) {
                                    tmp += "\"status\":\"400\",\"statusMsg\":\"执行成功\"";
                                } else if (result == 0) {
                                    tmp += "\"status\":\"401\",\"statusMsg\":\"执行失败\"";
                                } else {
                                    tmp += "\"status\":\"402\",\"statusMsg\":\"执行失败\"";
                                }
                                tmp += "}";

                                // The callback receives a single string argument, not a parsed
                                // object; the argument array is a native handle and is released
                                // right after the call.
                                V8Array arrayParams = new V8Array(v8);
                                arrayParams.push(tmp);
                                twinSucc.call(v8, arrayParams);
                                arrayParams.release();


                                twinSucc.release();
                            }
                        }
                    }
                });


            }
        }).start();

    }

    // par is a comma-separated list of values; a quoted value has its surrounding quotes removed
    public void executeSqlWithParams(final V8Object param, final String sql, final String par, V8Function success) {

        final V8Function twinSucc = success.twin();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Stays null when par is null or empty, so the manager then receives no bind
                // values.
                Object[] strings = null;

                if (par != null && !par.equals("")) {
                    // A comma always separates values, so a value cannot contain one. String.split
                    // also drops trailing empty entries, so "a,b," yields two values.
                    String[] split = par.split(",");
                    int length = split.length;
                    if (length > 0) {
                        strings = new Object[length];
                        for (int i = 0; i < length; i++) {
                            String t = split[i].trim();
                            int length1 = t.length();
                            // Example: par = " 'x' , "y" ,z" binds x, y and z. A value is unquoted
                            // only when the same quote character opens and closes it and it is at
                            // least two characters long.
                            if (length1 >= 2 && ((t.startsWith("\"") && t.endsWith("\"")) || (t.startsWith("'") && t.endsWith("'")))) {
                                split[i] = t.substring(1, length1 - 1);
                            }
                            strings[i] = split[i];
                        }
                    }
                }

                // Values reach the manager as Strings inside an Object[]; nothing converts them to
                // numbers.
                final int result = mgr.executeSql(sql, strings);

                tinyContext.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (v8 != null && !v8.isReleased() && !v8.isUndefined()) {
                            if (twinSucc != null && !twinSucc.isReleased() && !twinSucc.isUndefined()) {


                                String tmp = "{";

                                if (result > 0) {
                                    tmp += "\"status\":\"400\",\"statusMsg\":\"执行成功\"";
                                } else if (result == 0) {
                                    tmp += "\"status\":\"401\",\"statusMsg\":\"执行失败\"";
                                } else {
                                    tmp += "\"status\":\"402\",\"statusMsg\":\"执行失败\"";
                                }
                                tmp += "}";

                                V8Array arrayParams = new V8Array(v8);
                                arrayParams.push(tmp);
                                twinSucc.call(v8, arrayParams);
                                arrayParams.release();


                                twinSucc.release();
                            }
                        }
                    }
                });


            }
        }).start();

    }


    public String getClassName() {
        return "DataBase";
    }


    /**
     * Binds this object to the database named by the first string. At least one string is required
     * or strings[0] throws. Calling it again points later calls at the manager for the new name.
     * Always returns null.
     */
    public String init(V8Object v8Object, String... strings) {

        String dbname = strings[0];
        TinyLog.i("DbName", dbname);
        mgr = DataBaseManager.getInstances(tinyContext.getTiny(), dbname);
        return null;
    }


    /**
     * Follows the same flow as executeSql but also returns rows as resultData. It sends status
     * "400" with the rows or [] when the query succeeds, and status "402" with [] when the manager
     * returns null.
     */
    public void selectSql(final V8Object param, final String sql, V8Function success) {

        final V8Function twinSucc = success.twin();

        // Start time for the elapsed-time log written after the callback, so the logged figure
        // covers the query, the hop to the handler and the script callback.
        final long current = System.currentTimeMillis();

        new Thread(new Runnable() {
            @Override
            public void run() {

                final List rList = mgr.selectSql(sql);

                tinyContext.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (v8 != null && !v8.isReleased() && !v8.isUndefined()) {
                            if (twinSucc != null && !twinSucc.isReleased() && !twinSucc.isUndefined()) {

                                String rJson = "";

                                if (rList != null) {
                                    // An empty result is written as a literal [] because ListToStr
                                    // needs at least one row.
                                    if (rList.size() > 0) {

                                        rJson = "{\"status\":\"400\",\"statusMsg\":\"执行成功\",\"resultData\":" + ListToStr(rList) + "}";

                                    } else {
                                        rJson = "{";
                                        rJson += "\"status\":\"400\",\"statusMsg\":\"执行成功\",\"resultData\":";
                                        rJson += "[]";
                                        rJson += "}";
                                    }
                                } else {

                                    rJson = "{";
                                    rJson += "\"status\":\"402\",\"statusMsg\":\"执行失败\",\"resultData\":";
                                    rJson += "[]";
                                    rJson += "}";

                                }

                                V8Array arrayParams = new V8Array(v8);
                                arrayParams.push(rJson);
                                twinSucc.call(v8, arrayParams);
                                arrayParams.release();


                                twinSucc.release();

                                long last = System.currentTimeMillis();
                                TinyLog.i("耗时:", (last - current) + "");

                            }
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * Follows the same flow as selectSql, without timing. Unlike executeSqlWithParams, the values
     * are bound exactly as split, with no trimming or quote removal, so "a, b" binds "a" and " b".
     */
    public void selectSqlWithParams(final V8Object param, final String sql, final String par, V8Function success) {

        final V8Function twinSucc = success.twin();

        new Thread(new Runnable() {
            @Override
            public void run() {

                Object[] strings = null;

                if (par != null && !par.equals("")) {
                    String[] split = par.split(",");
                    int length = split.length;
                    if (length > 0) {
                        strings = new Object[length];
                        for (int i = 0; i < length; i++) {
                            strings[i] = split[i];
                        }
                    }
                }

                final List rList = mgr.selectSql(sql, strings);

                tinyContext.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (v8 != null && !v8.isReleased() && !v8.isUndefined()) {
                            if (twinSucc != null && !twinSucc.isReleased() && !twinSucc.isUndefined()) {


                                String rJson = "";

                                if (rList != null) {
                                    if (rList.size() > 0) {

                                        rJson = "{\"status\":\"400\",\"statusMsg\":\"执行成功\",\"resultData\":" + ListToStr(rList) + "}";

                                    } else {
                                        rJson = "{";
                                        rJson += "\"status\":\"400\",\"statusMsg\":\"执行成功\",\"resultData\":";
                                        rJson += "[]";
                                        rJson += "}";
                                    }
                                } else {

                                    rJson = "{";
                                    rJson += "\"status\":\"402\",\"statusMsg\":\"执行失败\",\"resultData\":";
                                    rJson += "[]";
                                    rJson += "}";

                                }

                                V8Array arrayParams = new V8Array(v8);
                                arrayParams.push(rJson);
                                twinSucc.call(v8, arrayParams);
                                arrayParams.release();


                                twinSucc.release();
                            }
                        }
                    }
                });


            }
        }).start();
    }


}
