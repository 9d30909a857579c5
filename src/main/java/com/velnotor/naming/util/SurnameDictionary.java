/*
 * isSurname tests a whole string against the two tables; it does not split a full name, so callers
 * must pass only the surname part.
 */
package com.velnotor.naming.util;

/**
 * Known Chinese surnames: single ones (王) and compound ones (欧阳).
 */
public class SurnameDictionary {
    private static final String SINGLE = "王李张刘陈杨黄赵吴周徐孙马朱胡郭何高林罗郑梁谢宋唐许韩冯邓曹"
            + "彭曾肖田董袁潘于蒋蔡余杜叶程苏魏吕丁任沈姚卢姜崔钟谭陆汪范金石廖贾夏韦付方白邹孟熊秦邱江"
            + "尹薛闫段雷侯龙史陶黎贺顾毛郝龚邵万钱严覃武戴莫孔向汤常温康施文牛樊葛邢安齐易乔伍庞颜倪庄"
            + "聂章鲁岳翟殷詹申欧耿关兰焦俞左柳甘祝包宁尚符舒阮柯纪梅童凌毕单季裴霍涂成苗谷盛曲翁冉骆"
            + "蓝路游辛靳管柴蒙鲍华喻祁蒲房滕屈饶解牟艾尤阳时穆农司卓古吉缪简车项连芦麦褚娄窦戚岑景党"
            + "宫费卜冷晏席卫米柏宗瞿桂全佟应臧闵苟邬边卞姬师和仇栾隋商刁沙荣巫寇桑郎甄丛仲虞敖巩明佘"
            + "池查麻苑迟邝官封谈匡鞠惠荆乐冀郁胥南班储原栗燕楚鄢劳谌奚皮粟冼蔺楼盘满闻位厉伊仝区郜海"
            + "阚花权强帅屠豆朴盖练廉禹井祖漆巴丰支卿国狄平计索宣晋相初门云容敬来扈晁芮都普阙浦戈伏鹿"
            + "薄邸雍辜羊阿乌母裘亓修邰赫杭况那宿鲜印逯隆茹诸战慕危玉银亢嵇公哈湛宾戎勾茅利於呼居揭干"
            + "但尉冶斯元束檀衣信展阴昝智幸奉植衡富尧闭由";
    private static final String[] COMPOUND = {"欧阳", "司马", "上官", "诸葛", "东方", "皇甫", "尉迟",
            "公孙", "慕容", "长孙", "宇文", "司徒", "夏侯", "令狐", "端木", "独孤", "轩辕", "南宫",
            "西门", "呼延", "申屠", "百里", "东郭", "闻人", "澹台", "公羊", "太史", "钟离", "万俟"};

    public static boolean isSurname(String name) {
        if (name == null) {
            return false;
        }
        // A single character gets a membership test on SINGLE, and longer text never reaches it,
        // so "王李" is checked against COMPOUND only and gives false.
        if (name.length() == 1) {
            return SINGLE.contains(name);
        }
        // Exact matches only; an empty string also ends up here and gives false.
        for (String surname : COMPOUND) {
            if (surname.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
