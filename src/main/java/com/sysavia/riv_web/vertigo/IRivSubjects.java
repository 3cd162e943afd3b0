/*
 * Fixed message subject strings, grouped by area: model, event, class, authorisation, discovery,
 * distribution, execution, control, repository and monitoring. Each area has query and notify
 * subjects, and some also have internal, data-store or state subjects. Every subject shares one
 * dotted prefix and then gives an area segment and a role segment. The segment text does not
 * always match the constant's name.
 */
package com.sysavia.riv_web.vertigo;

/*
  Message subject names.
*/


public interface IRivSubjects
{
  /**
   * Model subjects. The same four roles repeat for the event, class and auth areas below.
   */
  String  RIV_MODEL_QUERY_SUBJ = "SYSAVIA.3.0.MODEL.QUERY";
  String  RIV_MODEL_NOTIFY_SUBJ = "SYSAVIA.3.0.MODEL.NOTIFY";
  String  RIV_MODEL_INTERNAL_SUBJ = "SYSAVIA.3.0.MODEL.INTRNL";
  String  RIV_MODEL_DATA_STORE_SUBJ = "SYSAVIA.3.0.MODEL.DATA";

  String  RIV_EVENT_QUERY_SUBJ = "SYSAVIA.3.0.EVENT.QUERY";
  String  RIV_EVENT_NOTIFY_SUBJ = "SYSAVIA.3.0.EVENT.NOTIFY";
  String  RIV_EVENT_INTERNAL_SUBJ = "SYSAVIA.3.0.EVENT.INTRNL";
  String  RIV_EVENT_DATA_STORE_SUBJ = "SYSAVIA.3.0.EVENT.DATA";

  String  RIV_CLASS_QUERY_SUBJ = "SYSAVIA.3.0.CLASS.QUERY";
  String  RIV_CLASS_NOTIFY_SUBJ = "SYSAVIA.3.0.CLASS.NOTIFY";
  String  RIV_CLASS_INTERNAL_SUBJ = "SYSAVIA.3.0.CLASS.INTRNL";
  String  RIV_CLASS_DATA_STORE_SUBJ = "SYSAVIA.3.0.CLASS.DATA";

  String  RIV_AUTH_QUERY_SUBJ = "SYSAVIA.3.0.AUTH.QUERY"; 
  String  RIV_AUTH_NOTIFY_SUBJ = "SYSAVIA.3.0.AUTH.NOTIFY"; 
  String  RIV_AUTH_INTERNAL_SUBJ = "SYSAVIA.3.0.AUTH.INTRNL"; 
  String  RIV_AUTH_DATA_STORE_SUBJ = "SYSAVIA.3.0.AUTH.DATA";

  String  RIV_DISCO_QUERY_SUBJ = "SYSAVIA.3.0.DISCO.QUERY";
  String  RIV_DISCO_NOTIFY_SUBJ = "SYSAVIA.3.0.DISCO.NOTIFY";

  String  RIV_DIST_QUERY_SUBJ = "SYSAVIA.3.0.DIST.QUERY";
  String  RIV_DIST_NOTIFY_SUBJ = "SYSAVIA.3.0.DIST.NOTIFY";

  String  RIV_EXEC_QUERY_SUBJ = "SYSAVIA.3.0.EXEC.QUERY";
  String  RIV_EXEC_NOTIFY_SUBJ = "SYSAVIA.3.0.EXEC.NOTIFY";

  String  RIV_CTRL_QUERY_SUBJ = "SYSAVIA.3.0.CTRL.QUERY";
  String  RIV_CTRL_NOTIFY_SUBJ = "SYSAVIA.3.0.CTRL.NOTIFY";
  String  RIV_CTRL_STATE_SUBJ = "SYSAVIA.3.0.CTRL.STATE";
  /**
   * Although this constant belongs to the control group, its string uses a DATA segment, not CTRL.
   */
  String  RIV_CTRL_DATA_SUBJ = "SYSAVIA.3.0.DATA.STATE";

  /**
   * The repository constants use the STORE segment.
   */
  String  RIV_REPOSIT_QUERY_SUBJ = "SYSAVIA.3.0.STORE.QUERY";
  String  RIV_REPOSIT_NOTIFY_SUBJ = "SYSAVIA.3.0.STORE.NOTIFY";

  /**
   * The monitor constants use the POLLER segment, with AGENT added for the agent subjects.
   */
  String  RIV_MONITOR_QUERY_SUBJ = "SYSAVIA.3.0.POLLER.QUERY";
  String  RIV_MONITOR_NOTIFY_SUBJ = "SYSAVIA.3.0.POLLER.NOTIFY";
  String  RIV_MONITORAGENT_QUERY_SUBJ = "SYSAVIA.3.0.POLLER.AGENT.QUERY";
  String  RIV_MONITORAGENT_NOTIFY_SUBJ = "SYSAVIA.3.0.POLLER.AGENT.NOTIFY";
}
