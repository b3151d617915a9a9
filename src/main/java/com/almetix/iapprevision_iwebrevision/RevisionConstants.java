/*
 * Package-wide static fields hold the current document's details and fixed display texts.
 * createDoc, updateDoc and loadDocList in iAppRevision write docId, revisionTime and documentName
 * here just before each request task runs. Every instance shares these values, and the last write
 * wins.
 */
package com.almetix.iapprevision_iwebrevision;

final class RevisionConstants {
	protected static String docId = "";
	/**
	 * createDoc stores the current time in milliseconds as text, while updateDoc stores the
	 * caller's value.
	 */
	protected static String revisionTime = "";
	protected static String sealName = "";
	protected static String authorName = "";
	protected static String reviewerName = "";
	protected static String documentName = "";
	protected static String approverName = "";
	protected static String recordNo = "";
	protected static String fileNo = "";
	protected static String imageSuffix = ".jpg";
	protected static String titleText = "关于XXX的决定";
	protected static String decisionText = "决定";
	protected static String versionNumber = "1";
	protected static String documentCode = "EXAMPLECORP-NC-2011-XX";
	protected static String generalLevel = "一般";
	protected static String draftStatus = "已起草完成";
	protected static String processingText = "处理中...";
	protected static String departmentName = "市场部";
	protected static String copyCountText="10份";
	protected static String pageTitle;
	protected static String signatureTitle;
	protected static String revisionTitle;
	protected static String sealTitle;
	protected static byte[] imageBytes=null;
	/** Where saved signature pictures go; see iAppRevision_iWebRevision.getSignaturePath. */
	protected static String documentType = "";
	/** The page code and source of a signature saved through iAppRevision_iWebRevisionEx. */
	protected static String pageCode = "";
	protected static String signatureSource = "";

}
