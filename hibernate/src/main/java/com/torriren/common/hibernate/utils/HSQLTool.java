/*
 * Builds Hibernate query strings. buildHSQL puts together a from, where and order by query that
 * always requires recordState=1. buildLoadHSQL uses it to select one id on the class's simple
 * name, and buildClauseHSQL joins field=value equalities with "and" to make a clause.
 */
package com.torriren.common.hibernate.utils;

import org.apache.log4j.Logger;

public final class HSQLTool {

    private static final Logger LOG = Logger.getLogger(HSQLTool.class);

    private HSQLTool(){
    }

    public static String buildLoadHSQL(Class dataClass, long id){
        // For class Person and id 42 this gives "from Person where recordState=1 and id=42".
        String clause = String.format("id=%d", id);
        return HSQLTool.buildHSQL(dataClass.getSimpleName(), clause, null);
    }

    public static String buildHSQL(String table, String clause, String order){
        StringBuilder result = new StringBuilder();

        if(LOG.isDebugEnabled())
            LOG.debug("building for table =" +table+", clause="+clause+", orderby=" + order);

        result.append("from ");
        result.append(table);
        result.append(" where recordState=1");
        // A null or empty clause leaves recordState=1 as the only condition.
        if (clause != null && !clause.isEmpty()) {
            result.append(" and ");
            result.append(clause);
        }
        if (order != null) {
            result.append(" order by ");
            result.append(order);
        }

        if(LOG.isDebugEnabled())
           LOG.debug("buildHSQL - "+result.toString());

        return result.toString();
    }

    /**
     * Fields and values are paired by index, so values needs at least as many entries as
     * fieldNames. Empty arrays give an empty clause.
     */
    public static String buildClauseHSQL(String [] fieldNames, Object [] values){
        StringBuilder result=new StringBuilder();
        for(int idx=0; idx < fieldNames.length; idx++){
            if(idx > 0)
                result.append(" and ");
            result.append(fieldNames[idx]).append("=");
            // For fields {"note","age"} and values {"it's",5}, the result is "note='it''s' and
            // age=5".
            if(values[idx] instanceof String){
                // quotes are doubled so the value stays inside the literal
                result.append(String.format("'%s'", ((String) values[idx]).replace("'", "''")));
            }else{
                // Values that are not strings are written unquoted through their string form.
                result.append(values[idx]);
            }
        }

       return result.toString();
    }

}
