package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

/**
 * 数据库路由
 */
public class DBRouteConst {

    /**
     * The route of this app's own tables (t_gm_*, t_fcs_*, t_tbd_*).
     */
    public static final DBRoute TMC = DBRoute.of("tmc");
}
