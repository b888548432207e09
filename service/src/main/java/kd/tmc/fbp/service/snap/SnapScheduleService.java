/*
 * Runs snapshot jobs: for each schedule record it instantiates, by reflection, the class named in
 * queryplugin and calls its execute with the report form number, the queryitem scheme id, the
 * shared filters and the batch number. Around each run it marks the thread through ThreadCache and
 * times the run. When a log object exists, it saves a TdaLog with the cost, any error text, and a
 * description left in ThreadCache under tdalogdesc. A failure in one record is caught and logged,
 * so the loop moves on to the next record.
 */
package kd.tmc.fbp.service.snap;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.bean.TdaLog;
import kd.tmc.fbp.common.helper.SnapDataHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.EmptyUtil;

public class SnapScheduleService {
	
	private static final Log logger = LogFactory.getLog(SnapScheduleService.class);
	public void schedule(List<DynamicObject> setList, QFilter[] filters,String bathno) {
		// 服务实现类，都实现了IDataSnapExecute
		for( DynamicObject scheduleSet:setList) {
			long time = System.nanoTime();	// 纳秒
			TdaLog tdaLog =new TdaLog();
			ThreadCache.put("isSnapExcute", "true");
			ThreadCache.put("bathno", bathno);
			String formid = null;
			try {
				String queryplugin = scheduleSet.getString("queryplugin");
				String schemeid = scheduleSet.getString("queryitem");
				if(EmptyUtil.isNoEmpty(scheduleSet.getDynamicObject("reportform"))) {
					formid = scheduleSet.getDynamicObject("reportform").getString("number");
				}
				// Replaces the placeholder log; if an earlier line throws, the empty TdaLog made
				// above is the one that gets the exception and is saved.
				tdaLog = SnapDataHelper.createScheduleLog(formid,scheduleSet, bathno, SnapDataHelper.getOrgAndOrgViewId(filters));
				IDataSnapExecute service = (IDataSnapExecute) Class.forName(queryplugin).newInstance();
				// The plugin is already instantiated by this point, and continue still runs the
				// finally block, so a record with no report form is saved with a log that has no
				// exception.
				if(EmptyUtil.isEmpty(formid)) {
					logger.info("formid 为空"+queryplugin);
					continue;
				}
				service.execute( formid, schemeid, filters,bathno);
			}catch(Exception e) {
				tdaLog.setException(ExceptionUtils.getExceptionStackTraceMessage(e));
				logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			}catch(Throwable throwable) {
				tdaLog.setException(JSON.toJSONString(throwable.getStackTrace()));
				logger.error(JSON.toJSONString(throwable.getStackTrace()));
			}finally {
				// Integer division truncates, e.g. 2,900,000 ns gives 2 ms.
				Long costMs = (System.nanoTime() -time)/1000/1000;
				if(EmptyUtil.isNoEmpty(tdaLog)) {
					tdaLog.setCosttime(costMs);
					
					//线程缓存中的日志描述
					if (ThreadCache.exists("tdalogdesc")) {
						// Removed once read, so a later set does not reuse this set's description.
						tdaLog.setDesc((String) ThreadCache.get("tdalogdesc"));
						ThreadCache.remove("tdalogdesc");
					}
					SnapDataHelper.saveLog(tdaLog);
				}
			}
		}
	}
	
	/**加载调度规则集合**/
	private List<DynamicObject> loadSnapScheduleSet(List<String> reports) {
		QFilter filter = new QFilter("enable", "=", true);
		filter.and( new QFilter("reportform.number", "in", reports));
		// Only enabled schedules whose report form number is in reports are loaded, with just the
		// four listed fields.
		Map<Object, DynamicObject> snapSchedules = TmcDataServiceHelper.loadFromCache ("fcs_snapschedule", "reportform,queryitem,queryparam,queryplugin", filter.toArray());
		return snapSchedules.values().stream().collect(Collectors.toList());
	} 
}
