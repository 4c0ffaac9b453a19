package kd.epm.eb.common.constant;

import kd.bos.db.DBRoute;

/**
 * Stand-in for the EPM library's constants: the route of the EPM database.
 */
public class BgBaseConstant {
    public static final DBRoute epm = new DBRoute("epm");
}
