package com.melvenix.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.hqy.yzj.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static tables that link emoji text to drawable resources, plus helpers that turn matching text
 * in a message into inline images. All fields are public, static and mutable; any change to them
 * affects every later caller.
 */
public class EmojiHelper {
    /** 表情文字 -> 表情图片ID */
    public static HashMap<String, Integer> emojiResMap = buildEmojiResMap();
    /** 部分表情及状态图标的文字 -> 图片ID */
    public static HashMap<String, Integer> compactEmojiResMap = buildCompactEmojiResMap();

    /**
     * Item i names the image at emojiResIds[i], so both arrays must keep the same length and
     * order; inserting an item into only one of them shifts every later pair. The first item uses
     * the emj_1_hehe2 text, not emj_1_hehe.
     */
    public static String[] emojiNames = {
            ResUtil.getString2(R.string.emj_1_hehe2),
            ResUtil.getString2(R.string.emj_2_xixi),
            ResUtil.getString2(R.string.emj_3_haha),
            ResUtil.getString2(R.string.emj_4_keai),
            ResUtil.getString2(R.string.emj_5_aini),
            ResUtil.getString2(R.string.emj_6_qinqin),
            ResUtil.getString2(R.string.emj_7_taikaixin),
            ResUtil.getString2(R.string.emj_8_guzhang),
            ResUtil.getString2(R.string.emj_9_xiaokule),
            ResUtil.getString2(R.string.emj_10_huaixiao),
            ResUtil.getString2(R.string.emj_11_jizhi),
            ResUtil.getString2(R.string.emj_12_wulian),
            ResUtil.getString2(R.string.emj_13_touxiao),
            ResUtil.getString2(R.string.emj_14_zuoguilian),
            ResUtil.getString2(R.string.emj_15_haixiu),
            ResUtil.getString2(R.string.emj_16_ku),
            ResUtil.getString2(R.string.emj_17_huaxin),
            ResUtil.getString2(R.string.emj_18_qian),
            ResUtil.getString2(R.string.emj_19_fendou),
            ResUtil.getString2(R.string.emj_20_chijing),
            ResUtil.getString2(R.string.emj_21_fanbaiyan),
            ResUtil.getString2(R.string.emj_22_chanzui),
            ResUtil.getString2(R.string.emj_23_landelini),
            ResUtil.getString2(R.string.emj_24_sikao),
            ResUtil.getString2(R.string.emj_25_biequ),
            ResUtil.getString2(R.string.emj_26_faleng),
            ResUtil.getString2(R.string.emj_27_kewang),
            ResUtil.getString2(R.string.emj_28_xingfen),
            ResUtil.getString2(R.string.emj_29_xu),
            ResUtil.getString2(R.string.emj_30_yiwen),
            ResUtil.getString2(R.string.emj_31_han),
            ResUtil.getString2(R.string.emj_32_kun),
            ResUtil.getString2(R.string.emj_33_dahaqi),
            ResUtil.getString2(R.string.emj_34_shuijiao),
            ResUtil.getString2(R.string.emj_35_heng),
            ResUtil.getString2(R.string.emj_36_bizui),
            ResUtil.getString2(R.string.emj_37_bishi),
            ResUtil.getString2(R.string.emj_38_weiqu),
            ResUtil.getString2(R.string.emj_39_wabishi),
            ResUtil.getString2(R.string.emj_40_shengbing),
            ResUtil.getString2(R.string.emj_41_yun),
            ResUtil.getString2(R.string.emj_42_tu),
            ResUtil.getString2(R.string.emj_43_shiwang),
            ResUtil.getString2(R.string.emj_44_kelian),
            ResUtil.getString2(R.string.emj_45_lei),
            ResUtil.getString2(R.string.emj_46_shuai),
            ResUtil.getString2(R.string.emj_47_kulutou),
            ResUtil.getString2(R.string.emj_48_zhuakuang),
            ResUtil.getString2(R.string.emj_49_numa),
            ResUtil.getString2(R.string.emj_50_nu),
            ResUtil.getString2(R.string.emj_51_gangaxiao),
            ResUtil.getString2(R.string.emj_52_zuohengheng),
            ResUtil.getString2(R.string.emj_53_youhengheng),
            ResUtil.getString2(R.string.emj_54_doge),
            ResUtil.getString2(R.string.emj_55_maimeng),
            ResUtil.getString2(R.string.emj_56_bukaixin),
            ResUtil.getString2(R.string.emj_57_daku),
            ResUtil.getString2(R.string.emj_58_zhoumei),
            ResUtil.getString2(R.string.emj_59_jingkong),
            ResUtil.getString2(R.string.emj_60_zaijian),
            ResUtil.getString2(R.string.emj_61_piezui),
            ResUtil.getString2(R.string.emj_62_heiha),
            ResUtil.getString2(R.string.emj_63_chigua),
            ResUtil.getString2(R.string.emj_64_wenhao),
            ResUtil.getString2(R.string.emj_65_ding),
            ResUtil.getString2(R.string.emj_66_666),
            ResUtil.getString2(R.string.emj_67_good),
            ResUtil.getString2(R.string.emj_68_ruo),
            ResUtil.getString2(R.string.emj_69_huanying),
            ResUtil.getString2(R.string.emj_70_lai),
            ResUtil.getString2(R.string.emj_71_ok),
            ResUtil.getString2(R.string.emj_72_buyao),
            ResUtil.getString2(R.string.emj_73_ye),
            ResUtil.getString2(R.string.emj_74_woshou),
            ResUtil.getString2(R.string.emj_75_ainiyo),
            ResUtil.getString2(R.string.emj_76_chajin),
            ResUtil.getString2(R.string.emj_77_baoquan),
            ResUtil.getString2(R.string.emj_78_quantou),
            ResUtil.getString2(R.string.emj_79_jiayou),
            ResUtil.getString2(R.string.emj_80_qifu),
            ResUtil.getString2(R.string.emj_81_rose),
            ResUtil.getString2(R.string.emj_82_diaoxie),
            ResUtil.getString2(R.string.emj_83_xin),
            ResUtil.getString2(R.string.emj_84_shangxin),
            ResUtil.getString2(R.string.emj_85_zhong),
            ResUtil.getString2(R.string.emj_86_taiyang),
            ResUtil.getString2(R.string.emj_87_yueliang),
            ResUtil.getString2(R.string.emj_88_dangao),
            ResUtil.getString2(R.string.emj_89_liwu),
            ResUtil.getString2(R.string.emj_90_ganbei),
            ResUtil.getString2(R.string.emj_91_kafei),
            ResUtil.getString2(R.string.emj_92_zhutou),
            ResUtil.getString2(R.string.emj_93_huatong),
            ResUtil.getString2(R.string.emj_94_lazhu),
            ResUtil.getString2(R.string.emj_95_shandian),
            ResUtil.getString2(R.string.emj_96_baobao2),
            ResUtil.getString2(R.string.emj_97_chifan),
            ResUtil.getString2(R.string.emj_98_zuqiu),
            ResUtil.getString2(R.string.emj_99_yusan),
            ResUtil.getString2(R.string.emj_100_bangbangtang),
            ResUtil.getString2(R.string.emj_101_qiqiu),
            ResUtil.getString2(R.string.emj_102_shafa),
            ResUtil.getString2(R.string.emj_103_feiji),
            ResUtil.getString2(R.string.emj_104_zuichun),
            ResUtil.getString2(R.string.emj_105_zhadan),
            ResUtil.getString2(R.string.emj_106_bianbian),
            ResUtil.getString2(R.string.emj_107_qingzhu),
    };
    /** 表情图片ID，与 emojiNames 一一对应 */
    public static int[] emojiResIds = {
            R.drawable.smile_hehe,
            R.drawable.smile_xixi,
            R.drawable.smile_haha,
            R.drawable.smile_keai,
            R.drawable.smile_aini,
            R.drawable.smile_qinqin,
            R.drawable.smile_taikaixin,
            R.drawable.smile_guzhang,
            R.drawable.smile_xiaokule,
            R.drawable.smile_huaixiao,
            R.drawable.smile_jizhi,
            R.drawable.smile_wulian,
            R.drawable.smile_touxiao,
            R.drawable.smile_zuoguilian,
            R.drawable.smile_haixiu,
            R.drawable.smile_ku,
            R.drawable.smile_huaxin,
            R.drawable.smile_qian,
            R.drawable.smile_fendou,
            R.drawable.smile_chijing,
            R.drawable.smile_fanbaiyan,
            R.drawable.smile_chanzui,
            R.drawable.smile_landelini,
            R.drawable.smile_sikao,
            R.drawable.smile_biequ,
            R.drawable.smile_faleng,
            R.drawable.smile_kewang,
            R.drawable.smile_xingfen,
            R.drawable.smile_xu,
            R.drawable.smile_yiwen,
            R.drawable.smile_han,
            R.drawable.smile_kun,
            R.drawable.smile_dahaqi,
            R.drawable.smile_shuijiao,
            R.drawable.smile_heng,
            R.drawable.smile_bizui,
            R.drawable.smile_bishi,
            R.drawable.smile_weiqu,
            R.drawable.smile_wabishi,
            R.drawable.smile_shengbing,
            R.drawable.smile_yun,
            R.drawable.smile_tu,
            R.drawable.smile_shiwang,
            R.drawable.smile_kelian,
            R.drawable.smile_lei,
            R.drawable.smile_shuai,
            R.drawable.smile_kulutou,
            R.drawable.smile_zhuakuang,
            R.drawable.smile_numa,
            R.drawable.smile_nu,
            R.drawable.smile_gangaxiao,
            R.drawable.smile_zuohengheng,
            R.drawable.smile_youhengheng,
            R.drawable.smile_doge,
            R.drawable.smile_maimeng,
            R.drawable.smile_bukaixin,
            R.drawable.smile_daku,
            R.drawable.smile_zhoumei,
            R.drawable.smile_jingkong,
            R.drawable.smile_zaijian,
            R.drawable.smile_piezui,
            R.drawable.smile_heiha,
            R.drawable.smile_chigua,
            R.drawable.smile_wenhao,
            R.drawable.smile_ding,
            R.drawable.smile_666,
            R.drawable.smile_good,
            R.drawable.smile_ruo,
            R.drawable.smile_huanying,
            R.drawable.smile_lai,
            R.drawable.smile_ok,
            R.drawable.smile_buyao,
            R.drawable.smile_ye,
            R.drawable.smile_woshou,
            R.drawable.smile_ainiyo,
            R.drawable.smile_chajin,
            R.drawable.smile_baoquan,
            R.drawable.smile_quantou,
            R.drawable.smile_jiayou,
            R.drawable.smile_qifu,
            R.drawable.smile_rose,
            R.drawable.smile_diaoxie,
            R.drawable.smile_xin,
            R.drawable.smile_shangxin,
            R.drawable.smile_zhong,
            R.drawable.smile_taiyang,
            R.drawable.smile_yueliang,
            R.drawable.smile_dangao,
            R.drawable.smile_liwu,
            R.drawable.smile_ganbei,
            R.drawable.smile_kafei,
            R.drawable.smile_zhutou,
            R.drawable.smile_huatong,
            R.drawable.smile_lazhu,
            R.drawable.smile_shandian,
            R.drawable.smile_baobao,
            R.drawable.smile_chifan,
            R.drawable.smile_zuqiu,
            R.drawable.smile_yusan,
            R.drawable.smile_bangbangtang,
            R.drawable.smile_qiqiu,
            R.drawable.smile_shafa,
            R.drawable.smile_feiji,
            R.drawable.smile_zuichun,
            R.drawable.smile_zhadan,
            R.drawable.smile_bianbian,
            R.drawable.smile_qingzhu,
    };

    /**
     * Maps every emoji text to its drawable. Some images have two keys, such as emj_1_hehe and
     * emj_1_hehe2, so both spellings render the same icon. A later put with an equal key replaces
     * the earlier one; since both keys of a pair point to one drawable, order does not matter
     * here.
     */
    private static HashMap<String, Integer> buildEmojiResMap() {
        HashMap<String, Integer> hashmap = new HashMap<>();
        hashmap.put(ResUtil.getString2(R.string.emj_1_hehe2), Integer.valueOf(R.drawable.smile_hehe));
        hashmap.put(ResUtil.getString2(R.string.emj_1_hehe), Integer.valueOf(R.drawable.smile_hehe));
        hashmap.put(ResUtil.getString2(R.string.emj_2_xixi), Integer.valueOf(R.drawable.smile_xixi));
        hashmap.put(ResUtil.getString2(R.string.emj_3_haha), Integer.valueOf(R.drawable.smile_haha));
        hashmap.put(ResUtil.getString2(R.string.emj_4_keai), Integer.valueOf(R.drawable.smile_keai));
        hashmap.put(ResUtil.getString2(R.string.emj_5_aini), Integer.valueOf(R.drawable.smile_aini));
        hashmap.put(ResUtil.getString2(R.string.emj_6_qinqin), Integer.valueOf(R.drawable.smile_qinqin));
        hashmap.put(ResUtil.getString2(R.string.emj_7_taikaixin), Integer.valueOf(R.drawable.smile_taikaixin));
        hashmap.put(ResUtil.getString2(R.string.emj_8_guzhang), Integer.valueOf(R.drawable.smile_guzhang));
        hashmap.put(ResUtil.getString2(R.string.emj_9_xiaokule), Integer.valueOf(R.drawable.smile_xiaokule));
        hashmap.put(ResUtil.getString2(R.string.emj_10_huaixiao), Integer.valueOf(R.drawable.smile_huaixiao));
        hashmap.put(ResUtil.getString2(R.string.emj_11_jizhi), Integer.valueOf(R.drawable.smile_jizhi));
        hashmap.put(ResUtil.getString2(R.string.emj_12_wulian), Integer.valueOf(R.drawable.smile_wulian));
        hashmap.put(ResUtil.getString2(R.string.emj_13_touxiao), Integer.valueOf(R.drawable.smile_touxiao));
        hashmap.put(ResUtil.getString2(R.string.emj_14_zuoguilian), Integer.valueOf(R.drawable.smile_zuoguilian));
        hashmap.put(ResUtil.getString2(R.string.emj_15_haixiu), Integer.valueOf(R.drawable.smile_haixiu));
        hashmap.put(ResUtil.getString2(R.string.emj_16_ku), Integer.valueOf(R.drawable.smile_ku));
        hashmap.put(ResUtil.getString2(R.string.emj_17_huaxin), Integer.valueOf(R.drawable.smile_huaxin));
        hashmap.put(ResUtil.getString2(R.string.emj_18_qian), Integer.valueOf(R.drawable.smile_qian));
        hashmap.put(ResUtil.getString2(R.string.emj_19_fendou), Integer.valueOf(R.drawable.smile_fendou));
        hashmap.put(ResUtil.getString2(R.string.emj_20_chijing), Integer.valueOf(R.drawable.smile_chijing));
        hashmap.put(ResUtil.getString2(R.string.emj_21_fanbaiyan), Integer.valueOf(R.drawable.smile_fanbaiyan));
        hashmap.put(ResUtil.getString2(R.string.emj_22_chanzui), Integer.valueOf(R.drawable.smile_chanzui));
        hashmap.put(ResUtil.getString2(R.string.emj_23_landelini), Integer.valueOf(R.drawable.smile_landelini));
        hashmap.put(ResUtil.getString2(R.string.emj_24_sikao), Integer.valueOf(R.drawable.smile_sikao));
        hashmap.put(ResUtil.getString2(R.string.emj_25_biequ), Integer.valueOf(R.drawable.smile_biequ));
        hashmap.put(ResUtil.getString2(R.string.emj_26_faleng), Integer.valueOf(R.drawable.smile_faleng));
        hashmap.put(ResUtil.getString2(R.string.emj_27_kewang), Integer.valueOf(R.drawable.smile_kewang));
        hashmap.put(ResUtil.getString2(R.string.emj_28_xingfen), Integer.valueOf(R.drawable.smile_xingfen));
        hashmap.put(ResUtil.getString2(R.string.emj_29_xu), Integer.valueOf(R.drawable.smile_xu));
        hashmap.put(ResUtil.getString2(R.string.emj_30_yiwen), Integer.valueOf(R.drawable.smile_yiwen));
        hashmap.put(ResUtil.getString2(R.string.emj_31_han), Integer.valueOf(R.drawable.smile_han));
        hashmap.put(ResUtil.getString2(R.string.emj_32_kun), Integer.valueOf(R.drawable.smile_kun));
        hashmap.put(ResUtil.getString2(R.string.emj_33_dahaqi), Integer.valueOf(R.drawable.smile_dahaqi));
        hashmap.put(ResUtil.getString2(R.string.emj_34_shuijiao), Integer.valueOf(R.drawable.smile_shuijiao));
        hashmap.put(ResUtil.getString2(R.string.emj_35_heng), Integer.valueOf(R.drawable.smile_heng));
        hashmap.put(ResUtil.getString2(R.string.emj_36_bizui), Integer.valueOf(R.drawable.smile_bizui));
        hashmap.put(ResUtil.getString2(R.string.emj_37_bishi), Integer.valueOf(R.drawable.smile_bishi));
        hashmap.put(ResUtil.getString2(R.string.emj_38_weiqu), Integer.valueOf(R.drawable.smile_weiqu));
        hashmap.put(ResUtil.getString2(R.string.emj_39_wabishi), Integer.valueOf(R.drawable.smile_wabishi));
        hashmap.put(ResUtil.getString2(R.string.emj_40_shengbing), Integer.valueOf(R.drawable.smile_shengbing));
        hashmap.put(ResUtil.getString2(R.string.emj_41_yun), Integer.valueOf(R.drawable.smile_yun));
        hashmap.put(ResUtil.getString2(R.string.emj_42_tu), Integer.valueOf(R.drawable.smile_tu));
        hashmap.put(ResUtil.getString2(R.string.emj_43_shiwang), Integer.valueOf(R.drawable.smile_shiwang));
        hashmap.put(ResUtil.getString2(R.string.emj_44_kelian), Integer.valueOf(R.drawable.smile_kelian));
        hashmap.put(ResUtil.getString2(R.string.emj_45_lei), Integer.valueOf(R.drawable.smile_lei));
        hashmap.put(ResUtil.getString2(R.string.emj_46_shuai), Integer.valueOf(R.drawable.smile_shuai));
        hashmap.put(ResUtil.getString2(R.string.emj_47_kulutou), Integer.valueOf(R.drawable.smile_kulutou));
        hashmap.put(ResUtil.getString2(R.string.emj_48_zhuakuang), Integer.valueOf(R.drawable.smile_zhuakuang));
        hashmap.put(ResUtil.getString2(R.string.emj_49_numa), Integer.valueOf(R.drawable.smile_numa));
        hashmap.put(ResUtil.getString2(R.string.emj_50_nu), Integer.valueOf(R.drawable.smile_nu));
        hashmap.put(ResUtil.getString2(R.string.emj_51_gangaxiao), Integer.valueOf(R.drawable.smile_gangaxiao));
        hashmap.put(ResUtil.getString2(R.string.emj_52_zuohengheng), Integer.valueOf(R.drawable.smile_zuohengheng));
        hashmap.put(ResUtil.getString2(R.string.emj_53_youhengheng), Integer.valueOf(R.drawable.smile_youhengheng));
        hashmap.put(ResUtil.getString2(R.string.emj_54_doge), Integer.valueOf(R.drawable.smile_doge));
        hashmap.put(ResUtil.getString2(R.string.emj_55_maimeng), Integer.valueOf(R.drawable.smile_maimeng));
        hashmap.put(ResUtil.getString2(R.string.emj_56_bukaixin), Integer.valueOf(R.drawable.smile_bukaixin));
        hashmap.put(ResUtil.getString2(R.string.emj_57_daku), Integer.valueOf(R.drawable.smile_daku));
        hashmap.put(ResUtil.getString2(R.string.emj_58_zhoumei), Integer.valueOf(R.drawable.smile_zhoumei));
        hashmap.put(ResUtil.getString2(R.string.emj_59_jingkong), Integer.valueOf(R.drawable.smile_jingkong));
        hashmap.put(ResUtil.getString2(R.string.emj_60_zaijian), Integer.valueOf(R.drawable.smile_zaijian));
        hashmap.put(ResUtil.getString2(R.string.emj_61_piezui), Integer.valueOf(R.drawable.smile_piezui));
        hashmap.put(ResUtil.getString2(R.string.emj_62_heiha), Integer.valueOf(R.drawable.smile_heiha));
        hashmap.put(ResUtil.getString2(R.string.emj_63_chigua), Integer.valueOf(R.drawable.smile_chigua));
        hashmap.put(ResUtil.getString2(R.string.emj_64_wenhao), Integer.valueOf(R.drawable.smile_wenhao));
        hashmap.put(ResUtil.getString2(R.string.emj_65_ding), Integer.valueOf(R.drawable.smile_ding));
        hashmap.put(ResUtil.getString2(R.string.emj_66_666), Integer.valueOf(R.drawable.smile_666));
        hashmap.put(ResUtil.getString2(R.string.emj_67_good), Integer.valueOf(R.drawable.smile_good));
        hashmap.put(ResUtil.getString2(R.string.emj_67_good2), Integer.valueOf(R.drawable.smile_good));
        hashmap.put(ResUtil.getString2(R.string.emj_68_ruo), Integer.valueOf(R.drawable.smile_ruo));
        hashmap.put(ResUtil.getString2(R.string.emj_69_huanying), Integer.valueOf(R.drawable.smile_huanying));
        hashmap.put(ResUtil.getString2(R.string.emj_70_lai), Integer.valueOf(R.drawable.smile_lai));
        hashmap.put(ResUtil.getString2(R.string.emj_71_ok), Integer.valueOf(R.drawable.smile_ok));
        hashmap.put(ResUtil.getString2(R.string.emj_72_buyao), Integer.valueOf(R.drawable.smile_buyao));
        hashmap.put(ResUtil.getString2(R.string.emj_73_ye), Integer.valueOf(R.drawable.smile_ye));
        hashmap.put(ResUtil.getString2(R.string.emj_74_woshou), Integer.valueOf(R.drawable.smile_woshou));
        hashmap.put(ResUtil.getString2(R.string.emj_75_ainiyo), Integer.valueOf(R.drawable.smile_ainiyo));
        hashmap.put(ResUtil.getString2(R.string.emj_75_ainiyo2), Integer.valueOf(R.drawable.smile_ainiyo));
        hashmap.put(ResUtil.getString2(R.string.emj_76_chajin), Integer.valueOf(R.drawable.smile_chajin));
        hashmap.put(ResUtil.getString2(R.string.emj_77_baoquan), Integer.valueOf(R.drawable.smile_baoquan));
        hashmap.put(ResUtil.getString2(R.string.emj_78_quantou), Integer.valueOf(R.drawable.smile_quantou));
        hashmap.put(ResUtil.getString2(R.string.emj_79_jiayou), Integer.valueOf(R.drawable.smile_jiayou));
        hashmap.put(ResUtil.getString2(R.string.emj_80_qifu), Integer.valueOf(R.drawable.smile_qifu));
        hashmap.put(ResUtil.getString2(R.string.emj_81_rose2), Integer.valueOf(R.drawable.smile_rose));
        hashmap.put(ResUtil.getString2(R.string.emj_81_rose), Integer.valueOf(R.drawable.smile_rose));
        hashmap.put(ResUtil.getString2(R.string.emj_82_diaoxie), Integer.valueOf(R.drawable.smile_diaoxie));
        hashmap.put(ResUtil.getString2(R.string.emj_83_xin), Integer.valueOf(R.drawable.smile_xin));
        hashmap.put(ResUtil.getString2(R.string.emj_84_shangxin), Integer.valueOf(R.drawable.smile_shangxin));
        hashmap.put(ResUtil.getString2(R.string.emj_85_zhong), Integer.valueOf(R.drawable.smile_zhong));
        hashmap.put(ResUtil.getString2(R.string.emj_86_taiyang), Integer.valueOf(R.drawable.smile_taiyang));
        hashmap.put(ResUtil.getString2(R.string.emj_87_yueliang), Integer.valueOf(R.drawable.smile_yueliang));
        hashmap.put(ResUtil.getString2(R.string.emj_88_dangao), Integer.valueOf(R.drawable.smile_dangao));
        hashmap.put(ResUtil.getString2(R.string.emj_89_liwu), Integer.valueOf(R.drawable.smile_liwu));
        hashmap.put(ResUtil.getString2(R.string.emj_90_ganbei), Integer.valueOf(R.drawable.smile_ganbei));
        hashmap.put(ResUtil.getString2(R.string.emj_91_kafei), Integer.valueOf(R.drawable.smile_kafei));
        hashmap.put(ResUtil.getString2(R.string.emj_92_zhutou), Integer.valueOf(R.drawable.smile_zhutou));
        hashmap.put(ResUtil.getString2(R.string.emj_93_huatong), Integer.valueOf(R.drawable.smile_huatong));
        hashmap.put(ResUtil.getString2(R.string.emj_94_lazhu), Integer.valueOf(R.drawable.smile_lazhu));
        hashmap.put(ResUtil.getString2(R.string.emj_95_shandian), Integer.valueOf(R.drawable.smile_shandian));
        hashmap.put(ResUtil.getString2(R.string.emj_96_baobao), Integer.valueOf(R.drawable.smile_baobao));
        hashmap.put(ResUtil.getString2(R.string.emj_96_baobao2), Integer.valueOf(R.drawable.smile_baobao));
        hashmap.put(ResUtil.getString2(R.string.emj_97_chifan), Integer.valueOf(R.drawable.smile_chifan));
        hashmap.put(ResUtil.getString2(R.string.emj_98_zuqiu), Integer.valueOf(R.drawable.smile_zuqiu));
        hashmap.put(ResUtil.getString2(R.string.emj_99_yusan), Integer.valueOf(R.drawable.smile_yusan));
        hashmap.put(ResUtil.getString2(R.string.emj_100_bangbangtang), Integer.valueOf(R.drawable.smile_bangbangtang));
        hashmap.put(ResUtil.getString2(R.string.emj_101_qiqiu), Integer.valueOf(R.drawable.smile_qiqiu));
        hashmap.put(ResUtil.getString2(R.string.emj_102_shafa), Integer.valueOf(R.drawable.smile_shafa));
        hashmap.put(ResUtil.getString2(R.string.emj_103_feiji), Integer.valueOf(R.drawable.smile_feiji));
        hashmap.put(ResUtil.getString2(R.string.emj_104_zuichun), Integer.valueOf(R.drawable.smile_zuichun));
        hashmap.put(ResUtil.getString2(R.string.emj_105_zhadan), Integer.valueOf(R.drawable.smile_zhadan));
        hashmap.put(ResUtil.getString2(R.string.emj_106_bianbian), Integer.valueOf(R.drawable.smile_bianbian));
        hashmap.put(ResUtil.getString2(R.string.emj_107_qingzhu), Integer.valueOf(R.drawable.smile_qingzhu));
        return hashmap;
    }

    /**
     * Holds a subset of the emoji texts plus two status texts, emj_huiyi and emj_qiche, which map
     * to status_ drawables and have no entry in emojiResMap. applyEmojiSpans looks only at
     * emojiResMap, so those two texts are never turned into images by it.
     */
    private static HashMap<String, Integer> buildCompactEmojiResMap() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put(ResUtil.getString2(R.string.emj_1_hehe2), Integer.valueOf(R.drawable.smile_hehe));
        map.put(ResUtil.getString2(R.string.emj_1_hehe), Integer.valueOf(R.drawable.smile_hehe));
        map.put(ResUtil.getString2(R.string.emj_2_xixi), Integer.valueOf(R.drawable.smile_xixi));
        map.put(ResUtil.getString2(R.string.emj_3_haha), Integer.valueOf(R.drawable.smile_haha));
        map.put(ResUtil.getString2(R.string.emj_4_keai), Integer.valueOf(R.drawable.smile_keai));
        map.put(ResUtil.getString2(R.string.emj_5_aini), Integer.valueOf(R.drawable.smile_aini));
        map.put(ResUtil.getString2(R.string.emj_6_qinqin), Integer.valueOf(R.drawable.smile_qinqin));
        map.put(ResUtil.getString2(R.string.emj_7_taikaixin), Integer.valueOf(R.drawable.smile_taikaixin));
        map.put(ResUtil.getString2(R.string.emj_8_guzhang), Integer.valueOf(R.drawable.smile_guzhang));
        map.put(ResUtil.getString2(R.string.emj_9_xiaokule), Integer.valueOf(R.drawable.smile_xiaokule));
        map.put(ResUtil.getString2(R.string.emj_13_touxiao), Integer.valueOf(R.drawable.smile_touxiao));
        map.put(ResUtil.getString2(R.string.emj_14_zuoguilian), Integer.valueOf(R.drawable.smile_zuoguilian));
        map.put(ResUtil.getString2(R.string.emj_15_haixiu), Integer.valueOf(R.drawable.smile_haixiu));
        map.put(ResUtil.getString2(R.string.emj_16_ku), Integer.valueOf(R.drawable.smile_ku));
        map.put(ResUtil.getString2(R.string.emj_17_huaxin), Integer.valueOf(R.drawable.smile_huaxin));
        map.put(ResUtil.getString2(R.string.emj_18_qian), Integer.valueOf(R.drawable.smile_qian));
        map.put(ResUtil.getString2(R.string.emj_20_chijing), Integer.valueOf(R.drawable.smile_chijing));
        map.put(ResUtil.getString2(R.string.emj_21_fanbaiyan), Integer.valueOf(R.drawable.smile_fanbaiyan));
        map.put(ResUtil.getString2(R.string.emj_22_chanzui), Integer.valueOf(R.drawable.smile_chanzui));
        map.put(ResUtil.getString2(R.string.emj_23_landelini), Integer.valueOf(R.drawable.smile_landelini));
        map.put(ResUtil.getString2(R.string.emj_24_sikao), Integer.valueOf(R.drawable.smile_sikao));
        map.put(ResUtil.getString2(R.string.emj_29_xu), Integer.valueOf(R.drawable.smile_xu));
        map.put(ResUtil.getString2(R.string.emj_30_yiwen), Integer.valueOf(R.drawable.smile_yiwen));
        map.put(ResUtil.getString2(R.string.emj_31_han), Integer.valueOf(R.drawable.smile_han));
        map.put(ResUtil.getString2(R.string.emj_32_kun), Integer.valueOf(R.drawable.smile_kun));
        map.put(ResUtil.getString2(R.string.emj_33_dahaqi), Integer.valueOf(R.drawable.smile_dahaqi));
        map.put(ResUtil.getString2(R.string.emj_34_shuijiao), Integer.valueOf(R.drawable.smile_shuijiao));
        map.put(ResUtil.getString2(R.string.emj_35_heng), Integer.valueOf(R.drawable.smile_heng));
        map.put(ResUtil.getString2(R.string.emj_36_bizui), Integer.valueOf(R.drawable.smile_bizui));
        map.put(ResUtil.getString2(R.string.emj_37_bishi), Integer.valueOf(R.drawable.smile_bishi));
        map.put(ResUtil.getString2(R.string.emj_65_ding), Integer.valueOf(R.drawable.smile_ding));
        map.put(ResUtil.getString2(R.string.emj_38_weiqu), Integer.valueOf(R.drawable.smile_weiqu));
        map.put(ResUtil.getString2(R.string.emj_39_wabishi), Integer.valueOf(R.drawable.smile_wabishi));
        map.put(ResUtil.getString2(R.string.emj_40_shengbing), Integer.valueOf(R.drawable.smile_shengbing));
        map.put(ResUtil.getString2(R.string.emj_41_yun), Integer.valueOf(R.drawable.smile_yun));
        map.put(ResUtil.getString2(R.string.emj_42_tu), Integer.valueOf(R.drawable.smile_tu));
        map.put(ResUtil.getString2(R.string.emj_43_shiwang), Integer.valueOf(R.drawable.smile_shiwang));
        map.put(ResUtil.getString2(R.string.emj_44_kelian), Integer.valueOf(R.drawable.smile_kelian));
        map.put(ResUtil.getString2(R.string.emj_45_lei), Integer.valueOf(R.drawable.smile_lei));
        map.put(ResUtil.getString2(R.string.emj_46_shuai), Integer.valueOf(R.drawable.smile_shuai));
        map.put(ResUtil.getString2(R.string.emj_48_zhuakuang), Integer.valueOf(R.drawable.smile_zhuakuang));
        map.put(ResUtil.getString2(R.string.emj_49_numa), Integer.valueOf(R.drawable.smile_numa));
        map.put(ResUtil.getString2(R.string.emj_50_nu), Integer.valueOf(R.drawable.smile_nu));
        map.put(ResUtil.getString2(R.string.emj_51_gangaxiao), Integer.valueOf(R.drawable.smile_gangaxiao));
        map.put(ResUtil.getString2(R.string.emj_52_zuohengheng), Integer.valueOf(R.drawable.smile_zuohengheng));
        map.put(ResUtil.getString2(R.string.emj_53_youhengheng), Integer.valueOf(R.drawable.smile_youhengheng));
        map.put(ResUtil.getString2(R.string.emj_54_doge), Integer.valueOf(R.drawable.smile_doge));
        map.put(ResUtil.getString2(R.string.emj_67_good), Integer.valueOf(R.drawable.smile_good));
        map.put(ResUtil.getString2(R.string.emj_68_ruo), Integer.valueOf(R.drawable.smile_ruo));
        map.put(ResUtil.getString2(R.string.emj_70_lai), Integer.valueOf(R.drawable.smile_lai));
        map.put(ResUtil.getString2(R.string.emj_71_ok), Integer.valueOf(R.drawable.smile_ok));
        map.put(ResUtil.getString2(R.string.emj_72_buyao), Integer.valueOf(R.drawable.smile_buyao));
        map.put(ResUtil.getString2(R.string.emj_73_ye), Integer.valueOf(R.drawable.smile_ye));
        map.put(ResUtil.getString2(R.string.emj_74_woshou), Integer.valueOf(R.drawable.smile_woshou));
        map.put(ResUtil.getString2(R.string.emj_81_rose2), Integer.valueOf(R.drawable.smile_rose));
        map.put(ResUtil.getString2(R.string.emj_81_rose), Integer.valueOf(R.drawable.smile_rose));
        map.put(ResUtil.getString2(R.string.emj_83_xin), Integer.valueOf(R.drawable.smile_xin));
        map.put(ResUtil.getString2(R.string.emj_84_shangxin), Integer.valueOf(R.drawable.smile_shangxin));
        map.put(ResUtil.getString2(R.string.emj_85_zhong), Integer.valueOf(R.drawable.smile_zhong));
        map.put(ResUtil.getString2(R.string.emj_86_taiyang), Integer.valueOf(R.drawable.smile_taiyang));
        map.put(ResUtil.getString2(R.string.emj_87_yueliang), Integer.valueOf(R.drawable.smile_yueliang));
        map.put(ResUtil.getString2(R.string.emj_88_dangao), Integer.valueOf(R.drawable.smile_dangao));
        map.put(ResUtil.getString2(R.string.emj_90_ganbei), Integer.valueOf(R.drawable.smile_ganbei));
        map.put(ResUtil.getString2(R.string.emj_91_kafei), Integer.valueOf(R.drawable.smile_kafei));
        map.put(ResUtil.getString2(R.string.emj_92_zhutou), Integer.valueOf(R.drawable.smile_zhutou));
        map.put(ResUtil.getString2(R.string.emj_93_huatong), Integer.valueOf(R.drawable.smile_huatong));
        map.put(ResUtil.getString2(R.string.emj_67_good2), Integer.valueOf(R.drawable.smile_good));
        map.put(ResUtil.getString2(R.string.emj_100_bangbangtang), Integer.valueOf(R.drawable.smile_bangbangtang));
        map.put(ResUtil.getString2(R.string.emj_96_baobao), Integer.valueOf(R.drawable.smile_baobao));
        map.put(ResUtil.getString2(R.string.emj_96_baobao2), Integer.valueOf(R.drawable.smile_baobao));
        map.put(ResUtil.getString2(R.string.emj_97_chifan), Integer.valueOf(R.drawable.smile_chifan));
        map.put(ResUtil.getString2(R.string.emj_103_feiji), Integer.valueOf(R.drawable.smile_feiji));
        map.put(ResUtil.getString2(R.string.emj_94_lazhu), Integer.valueOf(R.drawable.smile_lazhu));
        map.put(ResUtil.getString2(R.string.emj_101_qiqiu), Integer.valueOf(R.drawable.smile_qiqiu));
        map.put(ResUtil.getString2(R.string.emj_102_shafa), Integer.valueOf(R.drawable.smile_shafa));
        map.put(ResUtil.getString2(R.string.emj_95_shandian), Integer.valueOf(R.drawable.smile_shandian));
        map.put(ResUtil.getString2(R.string.emj_99_yusan), Integer.valueOf(R.drawable.smile_yusan));
        map.put(ResUtil.getString2(R.string.emj_98_zuqiu), Integer.valueOf(R.drawable.smile_zuqiu));
        map.put(ResUtil.getString2(R.string.emj_75_ainiyo), Integer.valueOf(R.drawable.smile_ainiyo));
        map.put(ResUtil.getString2(R.string.emj_75_ainiyo2), Integer.valueOf(R.drawable.smile_ainiyo));
        map.put(ResUtil.getString2(R.string.emj_76_chajin), Integer.valueOf(R.drawable.smile_chajin));
        map.put(ResUtil.getString2(R.string.emj_77_baoquan), Integer.valueOf(R.drawable.smile_baoquan));
        map.put(ResUtil.getString2(R.string.emj_78_quantou), Integer.valueOf(R.drawable.smile_quantou));
        map.put(ResUtil.getString2(R.string.emj_82_diaoxie), Integer.valueOf(R.drawable.smile_diaoxie));
        map.put(ResUtil.getString2(R.string.emj_89_liwu), Integer.valueOf(R.drawable.smile_liwu));
        map.put(ResUtil.getString2(R.string.emj_47_kulutou), Integer.valueOf(R.drawable.smile_kulutou));
        map.put(ResUtil.getString2(R.string.emj_19_fendou), Integer.valueOf(R.drawable.smile_fendou));
        map.put(ResUtil.getString2(R.string.emj_66_666), Integer.valueOf(R.drawable.smile_666));
        map.put(ResUtil.getString2(R.string.emj_26_faleng), Integer.valueOf(R.drawable.smile_faleng));
        map.put(ResUtil.getString2(R.string.emj_10_huaixiao), Integer.valueOf(R.drawable.smile_huaixiao));
        map.put(ResUtil.getString2(R.string.emj_11_jizhi), Integer.valueOf(R.drawable.smile_jizhi));
        map.put(ResUtil.getString2(R.string.emj_27_kewang), Integer.valueOf(R.drawable.smile_kewang));
        map.put(ResUtil.getString2(R.string.emj_55_maimeng), Integer.valueOf(R.drawable.smile_maimeng));
        map.put(ResUtil.getString2(R.string.emj_80_qifu), Integer.valueOf(R.drawable.smile_qifu));
        map.put(ResUtil.getString2(R.string.emj_64_wenhao), Integer.valueOf(R.drawable.smile_wenhao));
        map.put(ResUtil.getString2(R.string.emj_12_wulian), Integer.valueOf(R.drawable.smile_wulian));
        map.put(ResUtil.getString2(R.string.emj_28_xingfen), Integer.valueOf(R.drawable.smile_xingfen));
        map.put(ResUtil.getString2(R.string.emj_69_huanying), Integer.valueOf(R.drawable.smile_huanying));
        map.put(ResUtil.getString2(R.string.emj_25_biequ), Integer.valueOf(R.drawable.smile_biequ));
        map.put(ResUtil.getString2(R.string.emj_79_jiayou), Integer.valueOf(R.drawable.smile_jiayou));
        map.put(ResUtil.getString2(R.string.emj_106_bianbian), Integer.valueOf(R.drawable.smile_bianbian));
        map.put(ResUtil.getString2(R.string.emj_56_bukaixin), Integer.valueOf(R.drawable.smile_bukaixin));
        map.put(ResUtil.getString2(R.string.emj_63_chigua), Integer.valueOf(R.drawable.smile_chigua));
        map.put(ResUtil.getString2(R.string.emj_57_daku), Integer.valueOf(R.drawable.smile_daku));
        map.put(ResUtil.getString2(R.string.emj_62_heiha), Integer.valueOf(R.drawable.smile_heiha));
        map.put(ResUtil.getString2(R.string.emj_59_jingkong), Integer.valueOf(R.drawable.smile_jingkong));
        map.put(ResUtil.getString2(R.string.emj_61_piezui), Integer.valueOf(R.drawable.smile_piezui));
        map.put(ResUtil.getString2(R.string.emj_107_qingzhu), Integer.valueOf(R.drawable.smile_qingzhu));
        map.put(ResUtil.getString2(R.string.emj_60_zaijian), Integer.valueOf(R.drawable.smile_zaijian));
        map.put(ResUtil.getString2(R.string.emj_105_zhadan), Integer.valueOf(R.drawable.smile_zhadan));
        map.put(ResUtil.getString2(R.string.emj_58_zhoumei), Integer.valueOf(R.drawable.smile_zhoumei));
        map.put(ResUtil.getString2(R.string.emj_104_zuichun), Integer.valueOf(R.drawable.smile_zuichun));
        map.put(ResUtil.getString2(R.string.emj_huiyi), Integer.valueOf(R.drawable.status_huiyizhong));
        map.put(ResUtil.getString2(R.string.emj_qiche), Integer.valueOf(R.drawable.status_waichuzhong));
        return map;
    }

    /**
     * Replaces each match of pattern in spannablestring with an ImageSpan of the mapped drawable,
     * in place. Matches are found left to right and never overlap, so the pattern decides which
     * tokens can be seen. The declared reflection exceptions are never thrown by this body;
     * callers still have to catch them.
     */
    public static void applyEmojiSpans(Context context, SpannableString spannablestring, Pattern pattern) throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        Matcher matcher = pattern.matcher(spannablestring);
        // The icon edge is the message text size in pixels, so each emoji is a square as tall as
        // the surrounding text; the same size is used for every match.
        int size = context.getResources().getDimensionPixelSize(R.dimen.message_content_fs);
        while (matcher.find()) {
            String emoji = matcher.group();
            // Only matches that are keys of emojiResMap become images; any other text the pattern
            // matches stays as plain characters. Lookup is exact and case-sensitive, even when the
            // pattern itself ignores case.
            if (emojiResMap.get(emoji) != null) {
                Drawable drawable = context.getResources().getDrawable(emojiResMap.get(emoji).intValue());
                drawable.setBounds(0, 0, size, size);
                ImageSpan imagespan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                // The end index is start plus the matched text's length, the same as
                // matcher.end(); for a five-character token found at 10, the span covers 10 to 15.
                int i = matcher.start() + emoji.length();
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE (0x21): text typed right after the
                // emoji joins the span, text typed before it does not.
                spannablestring.setSpan(imagespan, matcher.start(), i, 33);
            }
        }
    }

    /**
     * Builds a SpannableString from text with trailing newlines removed and every regex match that
     * names a known emoji shown as its image. The regex is compiled on every call.
     */
    public static SpannableString buildEmojiText(Context context, String text, String regex) {
        // A null text is treated as empty, so the caller gets back an empty SpannableString, never
        // null.
        if (text == null)
            text = "";
        StringBuffer stringbuffer = new StringBuffer(text);
        // 去掉末尾的换行符
        for (; stringbuffer.toString().endsWith("\n"); stringbuffer = stringbuffer.replace(-1 + stringbuffer
                .length(), stringbuffer.length(), ""))
            ;
        SpannableString spannablestring = new SpannableString(stringbuffer.toString());
        // Flag 2 is Pattern.CASE_INSENSITIVE, so the pattern may match text in another case; the
        // map lookup in applyEmojiSpans still needs the exact key, so such a match is left as
        // text.
        Pattern pattern = Pattern.compile(regex, 2);
        // Any failure while spans are added, including a bad resource ID or one of the declared
        // reflection exceptions, is dropped. Spans set before the failure stay, and the string is
        // still returned.
        try {
            applyEmojiSpans(context, spannablestring, pattern);
        } catch (Exception e) {
        }
        return spannablestring;
    }
}
