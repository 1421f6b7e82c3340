/*
 * Times one init call: start() and finish() stamp wall-clock times, setCode records the result,
 * and fill adds the cost to the report.
 */
package cn.jiguang.verifysdk.p;

import org.json.JSONObject;

/** Report of one init call: its code and how long it took. */
public class InitReport extends ReportTask {
    /**
     * Both stay 0 until start() and finish() run; cost is just end minus begin.
     */
    private long begin;
    private long end;

    public InitReport(long time) {
        super(time, 0, 1);
    }

    public void start() {
        begin = System.currentTimeMillis();
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void finish() {
        end = System.currentTimeMillis();
    }

    @Override
    protected String getType() {
        return "init";
    }

    @Override
    protected void fill(JSONObject json) throws Exception {
        json.put("cost", end - begin);
    }
}
