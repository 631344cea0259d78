/*
 * Plain mutable holder for one schedule record: name, scope, command, begin and end dates, rule
 * and id, all strings, each with a getter and a setter. The dates and the rule are stored as raw
 * text, so nothing here checks their format or that the end comes after the begin. Any field that
 * is never set stays null.
 */
package com.example.administrator.jarol;

public class dingshibean {
    private String name;
    private String scope;
    private String command;
    private String date_begin;
    private String date_end;
    private String rule;
    private String id;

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

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getDate_begin() {
        return date_begin;
    }

    public void setDate_begin(String date_begin) {
        this.date_begin = date_begin;
    }

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
