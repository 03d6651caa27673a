package com.ixvera.launchersub.app.almanac;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The almanac database: table advices holds one row per month (Code 1-12) and 干支 day (dayGZ).
 * The rows are worked out on creation from the traditional rules: the day officer (建除十二神) from
 * the month's branch and the day's branch gives 宜 (appropriate) and 忌 (avoid); the day's stem and
 * branch give 胎神 (fetus); the stem gives 喜神/财神 (favonian); the branch gives 煞 (terrible).
 * A Gregorian month stands for the month branch that opens early in it (January 丑 ... December 子).
 */
public class AlmanacDbHelper extends SQLiteOpenHelper {

	private static final String[] OFFICERS = { "建", "除", "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭" };

	private static final String[] OFFICER_APPROPRIATE = {
			"出行 上任 会友 求财 祭祀",
			"祭祀 沐浴 扫舍 求医 治病 解除",
			"祭祀 祈福 开市 交易 纳财 裁衣",
			"修造 涂泥 平治道涂 祭祀",
			"祭祀 祈福 嫁娶 订盟 纳采 入学",
			"祭祀 祈福 捕捉 立券 修造",
			"求医 治病 破屋 坏垣",
			"祭祀 祈福 安床 纳畜",
			"嫁娶 开市 入学 出行 上任 交易 立券",
			"纳财 捕捉 收获 纳畜 入学",
			"祭祀 祈福 出行 开市 入学 嫁娶 求医",
			"安葬 收藏 筑堤 补垣 塞穴" };

	private static final String[] OFFICER_AVOID = {
			"动土 开仓 掘井 乘船 安葬",
			"嫁娶 出行 移徙 开市",
			"栽种 安葬 上任 求医 动土",
			"嫁娶 开市 安葬 栽种 开渠",
			"诉讼 出行 求医 移徙",
			"开市 出行 移徙 开仓 出货财",
			"嫁娶 开市 出行 安床 移徙 动土",
			"登高 行船 出行 伐木",
			"诉讼 词讼",
			"出行 安葬 开市 放债",
			"安葬 动土 伐木 破土",
			"开市 出行 求医 上任 开渠" };

	/** 胎神 by stem: 甲己 占门, 乙庚 碓磨, 丙辛 厨灶, 丁壬 仓库, 戊癸 房床 */
	private static final String[] FETUS_STEM = { "占门", "碓磨", "厨灶", "仓库", "房床" };

	/** 胎神 by branch: 子午 碓, 丑未 厕, 寅申 炉, 卯酉 门, 辰戌 栖, 巳亥 床 */
	private static final String[] FETUS_BRANCH = { "碓", "厕", "炉", "门", "栖", "床" };

	/** 喜神 by stem 甲..癸 */
	private static final String[] JOY_GOD = { "东北", "西北", "西南", "正南", "东南", "东北", "西北", "西南", "正南", "东南" };

	/** 财神 by stem 甲..癸 */
	private static final String[] WEALTH_GOD = { "东北", "东北", "西南", "西南", "正北", "正北", "正东", "正东", "正南", "正南" };

	/** 煞 by branch 子..亥: 申子辰 南, 寅午戌 北, 亥卯未 西, 巳酉丑 东 */
	private static final String[] EVIL = { "南", "东", "北", "西", "南", "东", "北", "西", "南", "东", "北", "西" };

	public AlmanacDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE advices (_id INTEGER PRIMARY KEY AUTOINCREMENT, Code INTEGER, dayGZ TEXT,"
				+ " fetus TEXT, favonian TEXT, appropriate TEXT, terrible TEXT, avoid TEXT)");
		SQLiteStatement insert = db.compileStatement("INSERT INTO advices (Code, dayGZ, fetus, favonian,"
				+ " appropriate, terrible, avoid) VALUES (?, ?, ?, ?, ?, ?, ?)");
		for (int month = 1; month <= 12; month++) {
			int monthBranch = month % 12;
			for (int day = 0; day < Constant.jiaziri.length; day++) {
				int stem = day % 10;
				int branch = day % 12;
				int officer = (branch - monthBranch + 12) % 12;
				String terrible = "煞" + EVIL[branch];
				if (officer == 6) {
					terrible = "月破 " + terrible;
				}
				insert.clearBindings();
				insert.bindLong(1, month);
				insert.bindString(2, Constant.jiaziri[day]);
				insert.bindString(3, FETUS_STEM[stem % 5] + FETUS_BRANCH[branch % 6]);
				insert.bindString(4, "喜神" + JOY_GOD[stem] + " 财神" + WEALTH_GOD[stem]);
				insert.bindString(5, OFFICERS[officer] + "日 " + OFFICER_APPROPRIATE[officer]);
				insert.bindString(6, terrible);
				insert.bindString(7, OFFICER_AVOID[officer]);
				insert.executeInsert();
			}
		}
		insert.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS advices");
		onCreate(db);
	}
}
