/*
 * Layout resource ID constants, each name repeating its value. Taken together, the groups form one
 * unbroken run from 2130903040 to 2130903198: 159 constants, with no value used twice. The groups
 * are declared out of numeric order, and every value inside the run is already taken.
 */
package com.talletia.backup.resources;

public final class LayoutIds {
	/**
	 * 26 values, 2130903066 through 2130903091.
	 */
	public static final int layoutRes2130903066 = 2130903066;
	public static final int layoutRes2130903067 = 2130903067;
	public static final int layoutRes2130903068 = 2130903068;
	public static final int layoutRes2130903069 = 2130903069;
	public static final int layoutRes2130903070 = 2130903070;
	public static final int layoutRes2130903071 = 2130903071;
	public static final int layoutRes2130903072 = 2130903072;
	public static final int layoutRes2130903073 = 2130903073;
	public static final int layoutRes2130903074 = 2130903074;
	public static final int layoutRes2130903075 = 2130903075;
	public static final int layoutRes2130903076 = 2130903076;
	public static final int layoutRes2130903077 = 2130903077;
	public static final int layoutRes2130903078 = 2130903078;
	public static final int layoutRes2130903079 = 2130903079;
	public static final int layoutRes2130903080 = 2130903080;
	public static final int layoutRes2130903081 = 2130903081;
	public static final int layoutRes2130903082 = 2130903082;
	public static final int layoutRes2130903083 = 2130903083;
	public static final int layoutRes2130903084 = 2130903084;
	public static final int layoutRes2130903085 = 2130903085;
	public static final int layoutRes2130903086 = 2130903086;
	public static final int layoutRes2130903087 = 2130903087;
	public static final int layoutRes2130903088 = 2130903088;
	public static final int layoutRes2130903089 = 2130903089;
	public static final int layoutRes2130903090 = 2130903090;
	public static final int layoutRes2130903091 = 2130903091;

	/**
	 * A single value, 2130903040, the lowest in the class.
	 */
	public static final int layoutRes2130903040 = 2130903040;

	/**
	 * 26 values, 2130903118 through 2130903143.
	 */
	public static final int layoutRes2130903118 = 2130903118;
	public static final int layoutRes2130903119 = 2130903119;
	public static final int layoutRes2130903120 = 2130903120;
	public static final int layoutRes2130903121 = 2130903121;
	public static final int layoutRes2130903122 = 2130903122;
	public static final int layoutRes2130903123 = 2130903123;
	public static final int layoutRes2130903124 = 2130903124;
	public static final int layoutRes2130903125 = 2130903125;
	public static final int layoutRes2130903126 = 2130903126;
	public static final int layoutRes2130903127 = 2130903127;
	public static final int layoutRes2130903128 = 2130903128;
	public static final int layoutRes2130903129 = 2130903129;
	public static final int layoutRes2130903130 = 2130903130;
	public static final int layoutRes2130903131 = 2130903131;
	public static final int layoutRes2130903132 = 2130903132;
	public static final int layoutRes2130903133 = 2130903133;
	public static final int layoutRes2130903134 = 2130903134;
	public static final int layoutRes2130903135 = 2130903135;
	public static final int layoutRes2130903136 = 2130903136;
	public static final int layoutRes2130903137 = 2130903137;
	public static final int layoutRes2130903138 = 2130903138;
	public static final int layoutRes2130903139 = 2130903139;
	public static final int layoutRes2130903140 = 2130903140;
	public static final int layoutRes2130903141 = 2130903141;
	public static final int layoutRes2130903142 = 2130903142;
	public static final int layoutRes2130903143 = 2130903143;

	/**
	 * 12 values, 2130903092 through 2130903103, continuing from where the first group ends.
	 */
	public static final int layoutRes2130903092 = 2130903092;
	public static final int layoutRes2130903093 = 2130903093;
	public static final int layoutRes2130903094 = 2130903094;
	public static final int layoutRes2130903095 = 2130903095;
	public static final int layoutRes2130903096 = 2130903096;
	public static final int layoutRes2130903097 = 2130903097;
	public static final int layoutRes2130903098 = 2130903098;
	public static final int layoutRes2130903099 = 2130903099;
	public static final int layoutRes2130903100 = 2130903100;
	public static final int layoutRes2130903101 = 2130903101;
	public static final int layoutRes2130903102 = 2130903102;
	public static final int layoutRes2130903103 = 2130903103;

	/**
	 * 14 values, 2130903104 through 2130903117, filling the gap before the group that starts at
	 * 2130903118.
	 */
	public static final int layoutRes2130903104 = 2130903104;
	public static final int layoutRes2130903105 = 2130903105;
	public static final int layoutRes2130903106 = 2130903106;
	public static final int layoutRes2130903107 = 2130903107;
	public static final int layoutRes2130903108 = 2130903108;
	public static final int layoutRes2130903109 = 2130903109;
	public static final int layoutRes2130903110 = 2130903110;
	public static final int layoutRes2130903111 = 2130903111;
	public static final int layoutRes2130903112 = 2130903112;
	public static final int layoutRes2130903113 = 2130903113;
	public static final int layoutRes2130903114 = 2130903114;
	public static final int layoutRes2130903115 = 2130903115;
	public static final int layoutRes2130903116 = 2130903116;
	public static final int layoutRes2130903117 = 2130903117;
	
	/**
	 * A single value, 2130903041.
	 */
	public static final int layoutRes2130903041 = 2130903041;

	/**
	 * 26 values, 2130903170 through 2130903195.
	 */
	public static final int layoutRes2130903170 = 2130903170;
	public static final int layoutRes2130903171 = 2130903171;
	public static final int layoutRes2130903172 = 2130903172;
	public static final int layoutRes2130903173 = 2130903173;
	public static final int layoutRes2130903174 = 2130903174;
	public static final int layoutRes2130903175 = 2130903175;
	public static final int layoutRes2130903176 = 2130903176;
	public static final int layoutRes2130903177 = 2130903177;
	public static final int layoutRes2130903178 = 2130903178;
	public static final int layoutRes2130903179 = 2130903179;
	public static final int layoutRes2130903180 = 2130903180;
	public static final int layoutRes2130903181 = 2130903181;
	public static final int layoutRes2130903182 = 2130903182;
	public static final int layoutRes2130903183 = 2130903183;
	public static final int layoutRes2130903184 = 2130903184;
	public static final int layoutRes2130903185 = 2130903185;
	public static final int layoutRes2130903186 = 2130903186;
	public static final int layoutRes2130903187 = 2130903187;
	public static final int layoutRes2130903188 = 2130903188;
	public static final int layoutRes2130903189 = 2130903189;
	public static final int layoutRes2130903190 = 2130903190;
	public static final int layoutRes2130903191 = 2130903191;
	public static final int layoutRes2130903192 = 2130903192;
	public static final int layoutRes2130903193 = 2130903193;
	public static final int layoutRes2130903194 = 2130903194;
	public static final int layoutRes2130903195 = 2130903195;

	/**
	 * 26 values, 2130903144 through 2130903169, closing the gap between the group ending at
	 * 2130903143 and the one starting at 2130903170.
	 */
	public static final int layoutRes2130903144 = 2130903144;
	public static final int layoutRes2130903145 = 2130903145;
	public static final int layoutRes2130903146 = 2130903146;
	public static final int layoutRes2130903147 = 2130903147;
	public static final int layoutRes2130903148 = 2130903148;
	public static final int layoutRes2130903149 = 2130903149;
	public static final int layoutRes2130903150 = 2130903150;
	public static final int layoutRes2130903151 = 2130903151;
	public static final int layoutRes2130903152 = 2130903152;
	public static final int layoutRes2130903153 = 2130903153;
	public static final int layoutRes2130903154 = 2130903154;
	public static final int layoutRes2130903155 = 2130903155;
	public static final int layoutRes2130903156 = 2130903156;
	public static final int layoutRes2130903157 = 2130903157;
	public static final int layoutRes2130903158 = 2130903158;
	public static final int layoutRes2130903159 = 2130903159;
	public static final int layoutRes2130903160 = 2130903160;
	public static final int layoutRes2130903161 = 2130903161;
	public static final int layoutRes2130903162 = 2130903162;
	public static final int layoutRes2130903163 = 2130903163;
	public static final int layoutRes2130903164 = 2130903164;
	public static final int layoutRes2130903165 = 2130903165;
	public static final int layoutRes2130903166 = 2130903166;
	public static final int layoutRes2130903167 = 2130903167;
	public static final int layoutRes2130903168 = 2130903168;
	public static final int layoutRes2130903169 = 2130903169;
	
	/**
	 * A single value, 2130903042.
	 */
	public static final int layoutRes2130903042 = 2130903042;

	/**
	 * Three values, 2130903196 through 2130903198, the highest in the class.
	 */
	public static final int layoutRes2130903196 = 2130903196;
	public static final int layoutRes2130903197 = 2130903197;
	public static final int layoutRes2130903198 = 2130903198;
	
	/**
	 * 23 values, 2130903043 through 2130903065, joining the single values above to the first
	 * group.
	 */
	public static final int layoutRes2130903043 = 2130903043;
	public static final int layoutRes2130903044 = 2130903044;
	public static final int layoutRes2130903045 = 2130903045;
	public static final int layoutRes2130903046 = 2130903046;
	public static final int layoutRes2130903047 = 2130903047;
	public static final int layoutRes2130903048 = 2130903048;
	public static final int layoutRes2130903049 = 2130903049;
	public static final int layoutRes2130903050 = 2130903050;
	public static final int layoutRes2130903051 = 2130903051;
	public static final int layoutRes2130903052 = 2130903052;
	public static final int layoutRes2130903053 = 2130903053;
	public static final int layoutRes2130903054 = 2130903054;
	public static final int layoutRes2130903055 = 2130903055;
	public static final int layoutRes2130903056 = 2130903056;
	public static final int layoutRes2130903057 = 2130903057;
	public static final int layoutRes2130903058 = 2130903058;
	public static final int layoutRes2130903059 = 2130903059;
	public static final int layoutRes2130903060 = 2130903060;
	public static final int layoutRes2130903061 = 2130903061;
	public static final int layoutRes2130903062 = 2130903062;
	public static final int layoutRes2130903063 = 2130903063;
	public static final int layoutRes2130903064 = 2130903064;
	public static final int layoutRes2130903065 = 2130903065;
}
