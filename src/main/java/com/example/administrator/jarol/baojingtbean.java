/*
 * Plain mutable holder for one rule record, made of string fields, each with a getter and a setter
 * and no checks or conversions. Six field names match the string extras that baojingxiangqing
 * reads: name, scope, condition, notifys, dataaddr and dataname. Any field that is never set stays
 * null.
 */
package com.example.administrator.jarol;

public class baojingtbean {
    private String name;
    private String scope;
    private String condition;
    /**
     * condition_type and condition_value are stored separately from condition, and nothing here
     * keeps the three consistent.
     */
    private String condition_type;
    private String condition_value;
    private String notifys;
    /**
     * The id is kept as a string like every other field, with no parsing or format check.
     */
    private String id;
    private String dataaddr;
    private String dataname;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCondition_type() {
        return condition_type;
    }

    public void setCondition_type(String condition_type) {
        this.condition_type = condition_type;
    }

    public String getCondition_value() {
        return condition_value;
    }

    public void setCondition_value(String condition_value) {
        this.condition_value = condition_value;
    }

    public String getNotifys() {
        return notifys;
    }

    public void setNotifys(String notifys) {
        this.notifys = notifys;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataaddr() {
        return dataaddr;
    }

    public void setDataaddr(String dataaddr) {
        this.dataaddr = dataaddr;
    }

    public String getDataname() {
        return dataname;
    }

    public void setDataname(String dataname) {
        this.dataname = dataname;
    }
}
