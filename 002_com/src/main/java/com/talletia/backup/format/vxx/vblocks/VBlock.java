/*
 * Converts interception entries between BlockInterface objects and a text record framed by a
 * BEGIN:VBLOCK line, a version line and an END:VBLOCK line. export1VBlock writes NAME and DETAIL
 * through the quoted-printable helper and TYPE and INTERCEPT_TYPE as plain items. import1Block
 * reads the same four keys back from a record's lines and stores the entry through
 * BlockInterface.insert1Block. Both directions use the same key constants, so a record written
 * here is read with the matching helper.
 */
package com.talletia.backup.format.vxx.vblocks;

import com.talletia.backup.format.vxx.Vxx;

import java.util.List;

/**
 * VBLOCK文件抽象接口
 */
public class VBlock extends Vxx {
	/** vblock文件开始标志：开头 */
	public static final String VBLOCK_HEAD = "BEGIN:VBLOCK";

	/** vblock文件结束标志 */
	public static final String VBLOCK_END = "END:VBLOCK";

	/** vblock文件开头：版本信息 */
	public static final String VBLOCK_VERSION = "VERSION:1.0";

	/** vblock: 名称 */
	public static final String VBLOCK_NAME = "NAME";

	/** vblock: 详情 */
	public static final String VBLOCK_DETAIL = "DETAIL";

	/** vblock: 类型 */
	public static final String VBLOCK_TYPE = "TYPE:";

	/** vblock: 内容类型 */
	public static final String VBLOCK_INTERCEPT_TYPE = "INTERCEPT_TYPE:";

	/**
	 * 把一条屏蔽数据导出成字符串
	 * 
	 * @param bi
	 *            BlockInterface
	 * @return String
	 */
	public static String export1VBlock(BlockInterface bi) {

		StringBuffer sb = new StringBuffer();

		// 名称
		if (Vxx.checkString(bi.getName())) {
			Vxx.appendItemWithQP(sb, VBLOCK_NAME, bi.getName());
		}
		// 详情
		if (Vxx.checkString(bi.getDetail())) {
			Vxx.appendItemWithQP(sb, VBLOCK_DETAIL, bi.getDetail());
		}
		// 类型
		if (Vxx.checkString(bi.getType())) {
			Vxx.appendItem(sb, VBLOCK_TYPE, bi.getType());
		}
		// 内容类型
		if (Vxx.checkString(bi.getInterceptType())) {
			Vxx.appendItem(sb, VBLOCK_INTERCEPT_TYPE, bi.getInterceptType());
		}

		// 拼接成完整的vblock格式字符串
		String block = sb.toString();
		// When Vxx.checkString rejects the assembled body, null is returned rather than a bare
		// header and footer, so callers must allow for null. Otherwise the body is wrapped as
		// head, version, body, end, with CRLF after each framing line.
		if (Vxx.checkString(block)) {
			sb = new StringBuffer();
			sb.append(VBLOCK_HEAD).append("\r\n");
			sb.append(VBLOCK_VERSION).append("\r\n");
			sb.append(block);
			sb.append(VBLOCK_END).append("\r\n");
			block = sb.toString();
		} else {
			block = null;
		}

		return block;
	}

	/**
	 * 把一条屏蔽数据插入系统拦截库
	 * 
	 * @param oneData
	 *            List<String>
	 * @return int
	 */
	public static int import1Block(List<String> oneData) {
		BlockInterface bi = new BlockInterface();

		// NAME and DETAIL are decoded with the UTF-8 quoted-printable reader to match
		// appendItemWithQP on export, while TYPE and INTERCEPT_TYPE are found by their prefix.
		String name = getUtf8QPStr(oneData, VBLOCK_NAME);
		bi.setName(name);

		String detail = getUtf8QPStr(oneData, VBLOCK_DETAIL);
		bi.setDetail(detail);

		String type = getItemDataByBeginStr(oneData, VBLOCK_TYPE);
		bi.setType(type);

		String interceptType = getItemDataByBeginStr(oneData,
				VBLOCK_INTERCEPT_TYPE);
		bi.setInterceptType(interceptType);

		// The result is insert1Block's success or failure code.
		return bi.insert1Block();
	}

}
