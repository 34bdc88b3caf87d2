/*
 * Holds 467 int constants giving Android drawable resource IDs, each in package 0x7f with type
 * byte 0x02, so the base value is 2130837504 (0x7f020000). Together they cover entries 0x0000
 * through 0x01d2 with no gaps or duplicates, and each field name carries the decimal form of its
 * own value. After an opening run of 26, the declarations repeat a layout: a lone low entry, then
 * two runs of 26 consecutive entries with the higher run first. Code passing one of these to the
 * Android resource APIs relies on the value matching the packaged resource table.
 */
package com.talletia.backup.resources;

/**
 * A class to store android resources type: drawable.
 */
public final class DrawableRes {

    /**
     * First run, entries 0x1a to 0x33 (26 to 51): 0x7f02001a is 2130837504 plus 26, which is
     * 2130837530, the digits in this field's name, and the run ends at 2130837555 after 26 fields.
     */
    public static final int drawableRes2130837530 = 0x7f02001a;
    public static final int drawableRes2130837531 = 0x7f02001b;
    public static final int drawableRes2130837532 = 0x7f02001c;
    public static final int drawableRes2130837533 = 0x7f02001d;
    public static final int drawableRes2130837534 = 0x7f02001e;
    public static final int drawableRes2130837535 = 0x7f02001f;
    public static final int drawableRes2130837536 = 0x7f020020;
    public static final int drawableRes2130837537 = 0x7f020021;
    public static final int drawableRes2130837538 = 0x7f020022;
    public static final int drawableRes2130837539 = 0x7f020023;
    public static final int drawableRes2130837540 = 0x7f020024;
    public static final int drawableRes2130837541 = 0x7f020025;
    public static final int drawableRes2130837542 = 0x7f020026;
    public static final int drawableRes2130837543 = 0x7f020027;
    public static final int drawableRes2130837544 = 0x7f020028;
    public static final int drawableRes2130837545 = 0x7f020029;
    public static final int drawableRes2130837546 = 0x7f02002a;
    public static final int drawableRes2130837547 = 0x7f02002b;
    public static final int drawableRes2130837548 = 0x7f02002c;
    public static final int drawableRes2130837549 = 0x7f02002d;
    public static final int drawableRes2130837550 = 0x7f02002e;
    public static final int drawableRes2130837551 = 0x7f02002f;
    public static final int drawableRes2130837552 = 0x7f020030;
    public static final int drawableRes2130837553 = 0x7f020031;
    public static final int drawableRes2130837554 = 0x7f020032;
    public static final int drawableRes2130837555 = 0x7f020033;
    /**
     * Entry 0x0000 is the type's base value, 2130837504, and the smallest drawable ID here; the
     * lone entries 0x0001 to 0x0006 each reappear just before a pair of runs, while 0x0007 onward
     * sit together at the end of the class.
     */
    public static final int drawableRes2130837504 = 0x7f020000;
    /**
     * Higher run of a pair, entries 0x4e to 0x67 (78 to 103): 2130837504 plus 78 gives 2130837582.
     * It starts exactly 26 entries above the run declared after it, which fills 0x34 to 0x4d, so
     * the two runs together cover 52 consecutive entries.
     */
    public static final int drawableRes2130837582 = 0x7f02004e;
    public static final int drawableRes2130837583 = 0x7f02004f;
    public static final int drawableRes2130837584 = 0x7f020050;
    public static final int drawableRes2130837585 = 0x7f020051;
    public static final int drawableRes2130837586 = 0x7f020052;
    public static final int drawableRes2130837587 = 0x7f020053;
    public static final int drawableRes2130837588 = 0x7f020054;
    public static final int drawableRes2130837589 = 0x7f020055;
    public static final int drawableRes2130837590 = 0x7f020056;
    public static final int drawableRes2130837591 = 0x7f020057;
    public static final int drawableRes2130837592 = 0x7f020058;
    public static final int drawableRes2130837593 = 0x7f020059;
    public static final int drawableRes2130837594 = 0x7f02005a;
    public static final int drawableRes2130837595 = 0x7f02005b;
    public static final int drawableRes2130837596 = 0x7f02005c;
    public static final int drawableRes2130837597 = 0x7f02005d;
    public static final int drawableRes2130837598 = 0x7f02005e;
    public static final int drawableRes2130837599 = 0x7f02005f;
    public static final int drawableRes2130837600 = 0x7f020060;
    public static final int drawableRes2130837601 = 0x7f020061;
    public static final int drawableRes2130837602 = 0x7f020062;
    public static final int drawableRes2130837603 = 0x7f020063;
    public static final int drawableRes2130837604 = 0x7f020064;
    public static final int drawableRes2130837605 = 0x7f020065;
    public static final int drawableRes2130837606 = 0x7f020066;
    public static final int drawableRes2130837607 = 0x7f020067;
    /**
     * Lower run, entries 0x34 to 0x4d: the first value adds 52 to the base for 2130837556 and the
     * last adds 77 for 2130837581. Its start is one past 0x33, the end of the run at the top of
     * the class, so no entry is skipped between them.
     */
    public static final int drawableRes2130837556 = 0x7f020034;
    public static final int drawableRes2130837557 = 0x7f020035;
    public static final int drawableRes2130837558 = 0x7f020036;
    public static final int drawableRes2130837559 = 0x7f020037;
    public static final int drawableRes2130837560 = 0x7f020038;
    public static final int drawableRes2130837561 = 0x7f020039;
    public static final int drawableRes2130837562 = 0x7f02003a;
    public static final int drawableRes2130837563 = 0x7f02003b;
    public static final int drawableRes2130837564 = 0x7f02003c;
    public static final int drawableRes2130837565 = 0x7f02003d;
    public static final int drawableRes2130837566 = 0x7f02003e;
    public static final int drawableRes2130837567 = 0x7f02003f;
    public static final int drawableRes2130837568 = 0x7f020040;
    public static final int drawableRes2130837569 = 0x7f020041;
    public static final int drawableRes2130837570 = 0x7f020042;
    public static final int drawableRes2130837571 = 0x7f020043;
    public static final int drawableRes2130837572 = 0x7f020044;
    public static final int drawableRes2130837573 = 0x7f020045;
    public static final int drawableRes2130837574 = 0x7f020046;
    public static final int drawableRes2130837575 = 0x7f020047;
    public static final int drawableRes2130837576 = 0x7f020048;
    public static final int drawableRes2130837577 = 0x7f020049;
    public static final int drawableRes2130837578 = 0x7f02004a;
    public static final int drawableRes2130837579 = 0x7f02004b;
    public static final int drawableRes2130837580 = 0x7f02004c;
    public static final int drawableRes2130837581 = 0x7f02004d;
    /**
     * Entry 0x0001, 2130837505. Every field is a constant expression of type int, so it can serve
     * as a case label in a switch, and javac rejects a switch whose cases repeat a value; no two
     * fields here share one.
     */
    public static final int drawableRes2130837505 = 0x7f020001;
    /**
     * Entries 0x82 to 0x9b (130 to 155), giving 2130837634 to 2130837659. Within a run each step
     * of one in the hex value adds one to the number in the name, so the names count up line by
     * line.
     */
    public static final int drawableRes2130837634 = 0x7f020082;
    public static final int drawableRes2130837635 = 0x7f020083;
    public static final int drawableRes2130837636 = 0x7f020084;
    public static final int drawableRes2130837637 = 0x7f020085;
    public static final int drawableRes2130837638 = 0x7f020086;
    public static final int drawableRes2130837639 = 0x7f020087;
    public static final int drawableRes2130837640 = 0x7f020088;
    public static final int drawableRes2130837641 = 0x7f020089;
    public static final int drawableRes2130837642 = 0x7f02008a;
    public static final int drawableRes2130837643 = 0x7f02008b;
    public static final int drawableRes2130837644 = 0x7f02008c;
    public static final int drawableRes2130837645 = 0x7f02008d;
    public static final int drawableRes2130837646 = 0x7f02008e;
    public static final int drawableRes2130837647 = 0x7f02008f;
    public static final int drawableRes2130837648 = 0x7f020090;
    public static final int drawableRes2130837649 = 0x7f020091;
    public static final int drawableRes2130837650 = 0x7f020092;
    public static final int drawableRes2130837651 = 0x7f020093;
    public static final int drawableRes2130837652 = 0x7f020094;
    public static final int drawableRes2130837653 = 0x7f020095;
    public static final int drawableRes2130837654 = 0x7f020096;
    public static final int drawableRes2130837655 = 0x7f020097;
    public static final int drawableRes2130837656 = 0x7f020098;
    public static final int drawableRes2130837657 = 0x7f020099;
    public static final int drawableRes2130837658 = 0x7f02009a;
    public static final int drawableRes2130837659 = 0x7f02009b;
    /**
     * Entries 0x68 to 0x81 (104 to 129), the lower run of this pair: 0x7f020068 is 2130837504 plus
     * 104, or 2130837608. The low byte passes from 0x7f to 0x80 inside this run without touching
     * the package or type bytes, which occupy the top two bytes.
     */
    public static final int drawableRes2130837608 = 0x7f020068;
    public static final int drawableRes2130837609 = 0x7f020069;
    public static final int drawableRes2130837610 = 0x7f02006a;
    public static final int drawableRes2130837611 = 0x7f02006b;
    public static final int drawableRes2130837612 = 0x7f02006c;
    public static final int drawableRes2130837613 = 0x7f02006d;
    public static final int drawableRes2130837614 = 0x7f02006e;
    public static final int drawableRes2130837615 = 0x7f02006f;
    public static final int drawableRes2130837616 = 0x7f020070;
    public static final int drawableRes2130837617 = 0x7f020071;
    public static final int drawableRes2130837618 = 0x7f020072;
    public static final int drawableRes2130837619 = 0x7f020073;
    public static final int drawableRes2130837620 = 0x7f020074;
    public static final int drawableRes2130837621 = 0x7f020075;
    public static final int drawableRes2130837622 = 0x7f020076;
    public static final int drawableRes2130837623 = 0x7f020077;
    public static final int drawableRes2130837624 = 0x7f020078;
    public static final int drawableRes2130837625 = 0x7f020079;
    public static final int drawableRes2130837626 = 0x7f02007a;
    public static final int drawableRes2130837627 = 0x7f02007b;
    public static final int drawableRes2130837628 = 0x7f02007c;
    public static final int drawableRes2130837629 = 0x7f02007d;
    public static final int drawableRes2130837630 = 0x7f02007e;
    public static final int drawableRes2130837631 = 0x7f02007f;
    public static final int drawableRes2130837632 = 0x7f020080;
    public static final int drawableRes2130837633 = 0x7f020081;
    /**
     * Entry 0x0002, 2130837506. With the high byte 0x7f below 0x80, every constant here is a
     * positive int, so comparing or sorting by value needs no unsigned handling.
     */
    public static final int drawableRes2130837506 = 0x7f020002;
    /**
     * Entries 0xb6 to 0xcf, that is 182 to 207 above the base: 2130837504 plus 182 is 2130837686.
     * Like the other higher runs, it begins 26 entries above the lower run that follows it at
     * 0x9c.
     */
    public static final int drawableRes2130837686 = 0x7f0200b6;
    public static final int drawableRes2130837687 = 0x7f0200b7;
    public static final int drawableRes2130837688 = 0x7f0200b8;
    public static final int drawableRes2130837689 = 0x7f0200b9;
    public static final int drawableRes2130837690 = 0x7f0200ba;
    public static final int drawableRes2130837691 = 0x7f0200bb;
    public static final int drawableRes2130837692 = 0x7f0200bc;
    public static final int drawableRes2130837693 = 0x7f0200bd;
    public static final int drawableRes2130837694 = 0x7f0200be;
    public static final int drawableRes2130837695 = 0x7f0200bf;
    public static final int drawableRes2130837696 = 0x7f0200c0;
    public static final int drawableRes2130837697 = 0x7f0200c1;
    public static final int drawableRes2130837698 = 0x7f0200c2;
    public static final int drawableRes2130837699 = 0x7f0200c3;
    public static final int drawableRes2130837700 = 0x7f0200c4;
    public static final int drawableRes2130837701 = 0x7f0200c5;
    public static final int drawableRes2130837702 = 0x7f0200c6;
    public static final int drawableRes2130837703 = 0x7f0200c7;
    public static final int drawableRes2130837704 = 0x7f0200c8;
    public static final int drawableRes2130837705 = 0x7f0200c9;
    public static final int drawableRes2130837706 = 0x7f0200ca;
    public static final int drawableRes2130837707 = 0x7f0200cb;
    public static final int drawableRes2130837708 = 0x7f0200cc;
    public static final int drawableRes2130837709 = 0x7f0200cd;
    public static final int drawableRes2130837710 = 0x7f0200ce;
    public static final int drawableRes2130837711 = 0x7f0200cf;
    /**
     * Entries 0x9c to 0xb5 (156 to 181), 2130837660 through 2130837685; the last one is one below
     * 0xb6, where the run just above begins, keeping this pair contiguous.
     */
    public static final int drawableRes2130837660 = 0x7f02009c;
    public static final int drawableRes2130837661 = 0x7f02009d;
    public static final int drawableRes2130837662 = 0x7f02009e;
    public static final int drawableRes2130837663 = 0x7f02009f;
    public static final int drawableRes2130837664 = 0x7f0200a0;
    public static final int drawableRes2130837665 = 0x7f0200a1;
    public static final int drawableRes2130837666 = 0x7f0200a2;
    public static final int drawableRes2130837667 = 0x7f0200a3;
    public static final int drawableRes2130837668 = 0x7f0200a4;
    public static final int drawableRes2130837669 = 0x7f0200a5;
    public static final int drawableRes2130837670 = 0x7f0200a6;
    public static final int drawableRes2130837671 = 0x7f0200a7;
    public static final int drawableRes2130837672 = 0x7f0200a8;
    public static final int drawableRes2130837673 = 0x7f0200a9;
    public static final int drawableRes2130837674 = 0x7f0200aa;
    public static final int drawableRes2130837675 = 0x7f0200ab;
    public static final int drawableRes2130837676 = 0x7f0200ac;
    public static final int drawableRes2130837677 = 0x7f0200ad;
    public static final int drawableRes2130837678 = 0x7f0200ae;
    public static final int drawableRes2130837679 = 0x7f0200af;
    public static final int drawableRes2130837680 = 0x7f0200b0;
    public static final int drawableRes2130837681 = 0x7f0200b1;
    public static final int drawableRes2130837682 = 0x7f0200b2;
    public static final int drawableRes2130837683 = 0x7f0200b3;
    public static final int drawableRes2130837684 = 0x7f0200b4;
    public static final int drawableRes2130837685 = 0x7f0200b5;
    /**
     * Entry 0x0003, 2130837507. As a compile-time constant this number is copied into each class
     * that reads it, so editing it here leaves already compiled callers on the old value until
     * they are rebuilt.
     */
    public static final int drawableRes2130837507 = 0x7f020003;
    /**
     * Entries 0xea to 0x103 (234 to 259), giving 2130837738 to 2130837763; this is the first run
     * whose entries pass 0xff.
     */
    public static final int drawableRes2130837738 = 0x7f0200ea;
    public static final int drawableRes2130837739 = 0x7f0200eb;
    public static final int drawableRes2130837740 = 0x7f0200ec;
    public static final int drawableRes2130837741 = 0x7f0200ed;
    public static final int drawableRes2130837742 = 0x7f0200ee;
    public static final int drawableRes2130837743 = 0x7f0200ef;
    public static final int drawableRes2130837744 = 0x7f0200f0;
    public static final int drawableRes2130837745 = 0x7f0200f1;
    public static final int drawableRes2130837746 = 0x7f0200f2;
    public static final int drawableRes2130837747 = 0x7f0200f3;
    public static final int drawableRes2130837748 = 0x7f0200f4;
    public static final int drawableRes2130837749 = 0x7f0200f5;
    public static final int drawableRes2130837750 = 0x7f0200f6;
    public static final int drawableRes2130837751 = 0x7f0200f7;
    public static final int drawableRes2130837752 = 0x7f0200f8;
    public static final int drawableRes2130837753 = 0x7f0200f9;
    public static final int drawableRes2130837754 = 0x7f0200fa;
    public static final int drawableRes2130837755 = 0x7f0200fb;
    public static final int drawableRes2130837756 = 0x7f0200fc;
    public static final int drawableRes2130837757 = 0x7f0200fd;
    public static final int drawableRes2130837758 = 0x7f0200fe;
    public static final int drawableRes2130837759 = 0x7f0200ff;
    /**
     * 0x7f020100 is the first value whose entry needs more than one byte: 2130837504 plus 256 is
     * 2130837760, and entries up to 0xffff still fit the 16-bit entry field in the low half of the
     * ID.
     */
    public static final int drawableRes2130837760 = 0x7f020100;
    public static final int drawableRes2130837761 = 0x7f020101;
    public static final int drawableRes2130837762 = 0x7f020102;
    public static final int drawableRes2130837763 = 0x7f020103;
    /**
     * Entries 0xd0 to 0xe9 (208 to 233): 2130837504 plus 208 is 2130837712, and plus 233 is
     * 2130837737, one below where the preceding run starts.
     */
    public static final int drawableRes2130837712 = 0x7f0200d0;
    public static final int drawableRes2130837713 = 0x7f0200d1;
    public static final int drawableRes2130837714 = 0x7f0200d2;
    public static final int drawableRes2130837715 = 0x7f0200d3;
    public static final int drawableRes2130837716 = 0x7f0200d4;
    public static final int drawableRes2130837717 = 0x7f0200d5;
    public static final int drawableRes2130837718 = 0x7f0200d6;
    public static final int drawableRes2130837719 = 0x7f0200d7;
    public static final int drawableRes2130837720 = 0x7f0200d8;
    public static final int drawableRes2130837721 = 0x7f0200d9;
    public static final int drawableRes2130837722 = 0x7f0200da;
    public static final int drawableRes2130837723 = 0x7f0200db;
    public static final int drawableRes2130837724 = 0x7f0200dc;
    public static final int drawableRes2130837725 = 0x7f0200dd;
    public static final int drawableRes2130837726 = 0x7f0200de;
    public static final int drawableRes2130837727 = 0x7f0200df;
    public static final int drawableRes2130837728 = 0x7f0200e0;
    public static final int drawableRes2130837729 = 0x7f0200e1;
    public static final int drawableRes2130837730 = 0x7f0200e2;
    public static final int drawableRes2130837731 = 0x7f0200e3;
    public static final int drawableRes2130837732 = 0x7f0200e4;
    public static final int drawableRes2130837733 = 0x7f0200e5;
    public static final int drawableRes2130837734 = 0x7f0200e6;
    public static final int drawableRes2130837735 = 0x7f0200e7;
    public static final int drawableRes2130837736 = 0x7f0200e8;
    public static final int drawableRes2130837737 = 0x7f0200e9;
    /**
     * Entry 0x0004, 2130837508. The lone entries step by one from pair to pair, each placed just
     * before a pair whose lower run starts 52 entries further on than the pair before it.
     */
    public static final int drawableRes2130837508 = 0x7f020004;
    /**
     * Entries 0x11e to 0x137 (286 to 311), 2130837790 to 2130837815; 286 is 0x100 plus 0x1e, so
     * the name's number is 2130837504 + 256 + 30.
     */
    public static final int drawableRes2130837790 = 0x7f02011e;
    public static final int drawableRes2130837791 = 0x7f02011f;
    public static final int drawableRes2130837792 = 0x7f020120;
    public static final int drawableRes2130837793 = 0x7f020121;
    public static final int drawableRes2130837794 = 0x7f020122;
    public static final int drawableRes2130837795 = 0x7f020123;
    public static final int drawableRes2130837796 = 0x7f020124;
    public static final int drawableRes2130837797 = 0x7f020125;
    public static final int drawableRes2130837798 = 0x7f020126;
    public static final int drawableRes2130837799 = 0x7f020127;
    public static final int drawableRes2130837800 = 0x7f020128;
    public static final int drawableRes2130837801 = 0x7f020129;
    public static final int drawableRes2130837802 = 0x7f02012a;
    public static final int drawableRes2130837803 = 0x7f02012b;
    public static final int drawableRes2130837804 = 0x7f02012c;
    public static final int drawableRes2130837805 = 0x7f02012d;
    public static final int drawableRes2130837806 = 0x7f02012e;
    public static final int drawableRes2130837807 = 0x7f02012f;
    public static final int drawableRes2130837808 = 0x7f020130;
    public static final int drawableRes2130837809 = 0x7f020131;
    public static final int drawableRes2130837810 = 0x7f020132;
    public static final int drawableRes2130837811 = 0x7f020133;
    public static final int drawableRes2130837812 = 0x7f020134;
    public static final int drawableRes2130837813 = 0x7f020135;
    public static final int drawableRes2130837814 = 0x7f020136;
    public static final int drawableRes2130837815 = 0x7f020137;
    /**
     * Entries 0x104 to 0x11d (260 to 285), giving 2130837764 to 2130837789. The lower run of each
     * pair begins at 0x34 plus a multiple of 52; here 0x34 + 4 × 52 = 52 + 208 = 260, which is
     * 0x104.
     */
    public static final int drawableRes2130837764 = 0x7f020104;
    public static final int drawableRes2130837765 = 0x7f020105;
    public static final int drawableRes2130837766 = 0x7f020106;
    public static final int drawableRes2130837767 = 0x7f020107;
    public static final int drawableRes2130837768 = 0x7f020108;
    public static final int drawableRes2130837769 = 0x7f020109;
    public static final int drawableRes2130837770 = 0x7f02010a;
    public static final int drawableRes2130837771 = 0x7f02010b;
    public static final int drawableRes2130837772 = 0x7f02010c;
    public static final int drawableRes2130837773 = 0x7f02010d;
    public static final int drawableRes2130837774 = 0x7f02010e;
    public static final int drawableRes2130837775 = 0x7f02010f;
    public static final int drawableRes2130837776 = 0x7f020110;
    public static final int drawableRes2130837777 = 0x7f020111;
    public static final int drawableRes2130837778 = 0x7f020112;
    public static final int drawableRes2130837779 = 0x7f020113;
    public static final int drawableRes2130837780 = 0x7f020114;
    public static final int drawableRes2130837781 = 0x7f020115;
    public static final int drawableRes2130837782 = 0x7f020116;
    public static final int drawableRes2130837783 = 0x7f020117;
    public static final int drawableRes2130837784 = 0x7f020118;
    public static final int drawableRes2130837785 = 0x7f020119;
    public static final int drawableRes2130837786 = 0x7f02011a;
    public static final int drawableRes2130837787 = 0x7f02011b;
    public static final int drawableRes2130837788 = 0x7f02011c;
    public static final int drawableRes2130837789 = 0x7f02011d;
    /**
     * Entry 0x0005, 2130837509. The Android Resources API looks an ID up in the app's compiled
     * resource table and throws Resources.NotFoundException for one the table does not contain.
     */
    public static final int drawableRes2130837509 = 0x7f020005;
    /**
     * Entries 0x152 to 0x16b (338 to 363): 2130837504 plus 338 is 2130837842, and the run ends at
     * 2130837867 after 26 fields.
     */
    public static final int drawableRes2130837842 = 0x7f020152;
    public static final int drawableRes2130837843 = 0x7f020153;
    public static final int drawableRes2130837844 = 0x7f020154;
    public static final int drawableRes2130837845 = 0x7f020155;
    public static final int drawableRes2130837846 = 0x7f020156;
    public static final int drawableRes2130837847 = 0x7f020157;
    public static final int drawableRes2130837848 = 0x7f020158;
    public static final int drawableRes2130837849 = 0x7f020159;
    public static final int drawableRes2130837850 = 0x7f02015a;
    public static final int drawableRes2130837851 = 0x7f02015b;
    public static final int drawableRes2130837852 = 0x7f02015c;
    public static final int drawableRes2130837853 = 0x7f02015d;
    public static final int drawableRes2130837854 = 0x7f02015e;
    public static final int drawableRes2130837855 = 0x7f02015f;
    public static final int drawableRes2130837856 = 0x7f020160;
    public static final int drawableRes2130837857 = 0x7f020161;
    public static final int drawableRes2130837858 = 0x7f020162;
    public static final int drawableRes2130837859 = 0x7f020163;
    public static final int drawableRes2130837860 = 0x7f020164;
    public static final int drawableRes2130837861 = 0x7f020165;
    public static final int drawableRes2130837862 = 0x7f020166;
    public static final int drawableRes2130837863 = 0x7f020167;
    public static final int drawableRes2130837864 = 0x7f020168;
    public static final int drawableRes2130837865 = 0x7f020169;
    public static final int drawableRes2130837866 = 0x7f02016a;
    public static final int drawableRes2130837867 = 0x7f02016b;
    /**
     * Entries 0x138 to 0x151 (312 to 337), 2130837816 through 2130837841. 0x138 is 0x34 + 5 × 52 =
     * 52 + 260 = 312, keeping the spacing of the lower runs.
     */
    public static final int drawableRes2130837816 = 0x7f020138;
    public static final int drawableRes2130837817 = 0x7f020139;
    public static final int drawableRes2130837818 = 0x7f02013a;
    public static final int drawableRes2130837819 = 0x7f02013b;
    public static final int drawableRes2130837820 = 0x7f02013c;
    public static final int drawableRes2130837821 = 0x7f02013d;
    public static final int drawableRes2130837822 = 0x7f02013e;
    public static final int drawableRes2130837823 = 0x7f02013f;
    public static final int drawableRes2130837824 = 0x7f020140;
    public static final int drawableRes2130837825 = 0x7f020141;
    public static final int drawableRes2130837826 = 0x7f020142;
    public static final int drawableRes2130837827 = 0x7f020143;
    public static final int drawableRes2130837828 = 0x7f020144;
    public static final int drawableRes2130837829 = 0x7f020145;
    public static final int drawableRes2130837830 = 0x7f020146;
    public static final int drawableRes2130837831 = 0x7f020147;
    public static final int drawableRes2130837832 = 0x7f020148;
    public static final int drawableRes2130837833 = 0x7f020149;
    public static final int drawableRes2130837834 = 0x7f02014a;
    public static final int drawableRes2130837835 = 0x7f02014b;
    public static final int drawableRes2130837836 = 0x7f02014c;
    public static final int drawableRes2130837837 = 0x7f02014d;
    public static final int drawableRes2130837838 = 0x7f02014e;
    public static final int drawableRes2130837839 = 0x7f02014f;
    public static final int drawableRes2130837840 = 0x7f020150;
    public static final int drawableRes2130837841 = 0x7f020151;
    /**
     * Entry 0x0006, 2130837510, the last lone entry placed between pairs; entry 0x0007 and above
     * are declared only at the end of the class.
     */
    public static final int drawableRes2130837510 = 0x7f020006;
    /**
     * Entries 0x186 to 0x19f (390 to 415), 2130837894 through 2130837919; 0x19f plus one is 0x1a0,
     * where the final lower run begins further down.
     */
    public static final int drawableRes2130837894 = 0x7f020186;
    public static final int drawableRes2130837895 = 0x7f020187;
    public static final int drawableRes2130837896 = 0x7f020188;
    public static final int drawableRes2130837897 = 0x7f020189;
    public static final int drawableRes2130837898 = 0x7f02018a;
    public static final int drawableRes2130837899 = 0x7f02018b;
    public static final int drawableRes2130837900 = 0x7f02018c;
    public static final int drawableRes2130837901 = 0x7f02018d;
    public static final int drawableRes2130837902 = 0x7f02018e;
    public static final int drawableRes2130837903 = 0x7f02018f;
    public static final int drawableRes2130837904 = 0x7f020190;
    public static final int drawableRes2130837905 = 0x7f020191;
    public static final int drawableRes2130837906 = 0x7f020192;
    public static final int drawableRes2130837907 = 0x7f020193;
    public static final int drawableRes2130837908 = 0x7f020194;
    public static final int drawableRes2130837909 = 0x7f020195;
    public static final int drawableRes2130837910 = 0x7f020196;
    public static final int drawableRes2130837911 = 0x7f020197;
    public static final int drawableRes2130837912 = 0x7f020198;
    public static final int drawableRes2130837913 = 0x7f020199;
    public static final int drawableRes2130837914 = 0x7f02019a;
    public static final int drawableRes2130837915 = 0x7f02019b;
    public static final int drawableRes2130837916 = 0x7f02019c;
    public static final int drawableRes2130837917 = 0x7f02019d;
    public static final int drawableRes2130837918 = 0x7f02019e;
    public static final int drawableRes2130837919 = 0x7f02019f;
    /**
     * Entries 0x16c to 0x185 (364 to 389), 2130837868 to 2130837893. After this run no lone entry
     * comes between runs, so the next declaration goes straight on with another run.
     */
    public static final int drawableRes2130837868 = 0x7f02016c;
    public static final int drawableRes2130837869 = 0x7f02016d;
    public static final int drawableRes2130837870 = 0x7f02016e;
    public static final int drawableRes2130837871 = 0x7f02016f;
    public static final int drawableRes2130837872 = 0x7f020170;
    public static final int drawableRes2130837873 = 0x7f020171;
    public static final int drawableRes2130837874 = 0x7f020172;
    public static final int drawableRes2130837875 = 0x7f020173;
    public static final int drawableRes2130837876 = 0x7f020174;
    public static final int drawableRes2130837877 = 0x7f020175;
    public static final int drawableRes2130837878 = 0x7f020176;
    public static final int drawableRes2130837879 = 0x7f020177;
    public static final int drawableRes2130837880 = 0x7f020178;
    public static final int drawableRes2130837881 = 0x7f020179;
    public static final int drawableRes2130837882 = 0x7f02017a;
    public static final int drawableRes2130837883 = 0x7f02017b;
    public static final int drawableRes2130837884 = 0x7f02017c;
    public static final int drawableRes2130837885 = 0x7f02017d;
    public static final int drawableRes2130837886 = 0x7f02017e;
    public static final int drawableRes2130837887 = 0x7f02017f;
    public static final int drawableRes2130837888 = 0x7f020180;
    public static final int drawableRes2130837889 = 0x7f020181;
    public static final int drawableRes2130837890 = 0x7f020182;
    public static final int drawableRes2130837891 = 0x7f020183;
    public static final int drawableRes2130837892 = 0x7f020184;
    public static final int drawableRes2130837893 = 0x7f020185;
    /**
     * Entries 0x1ba to 0x1d2 (442 to 466), 2130837946 to 2130837970. This run holds 25 fields, not
     * 26, and its last value, 0x7f0201d2, is the highest drawable ID in the class.
     */
    public static final int drawableRes2130837946 = 0x7f0201ba;
    public static final int drawableRes2130837947 = 0x7f0201bb;
    public static final int drawableRes2130837948 = 0x7f0201bc;
    public static final int drawableRes2130837949 = 0x7f0201bd;
    public static final int drawableRes2130837950 = 0x7f0201be;
    public static final int drawableRes2130837951 = 0x7f0201bf;
    public static final int drawableRes2130837952 = 0x7f0201c0;
    public static final int drawableRes2130837953 = 0x7f0201c1;
    public static final int drawableRes2130837954 = 0x7f0201c2;
    public static final int drawableRes2130837955 = 0x7f0201c3;
    public static final int drawableRes2130837956 = 0x7f0201c4;
    public static final int drawableRes2130837957 = 0x7f0201c5;
    public static final int drawableRes2130837958 = 0x7f0201c6;
    public static final int drawableRes2130837959 = 0x7f0201c7;
    public static final int drawableRes2130837960 = 0x7f0201c8;
    public static final int drawableRes2130837961 = 0x7f0201c9;
    public static final int drawableRes2130837962 = 0x7f0201ca;
    public static final int drawableRes2130837963 = 0x7f0201cb;
    public static final int drawableRes2130837964 = 0x7f0201cc;
    public static final int drawableRes2130837965 = 0x7f0201cd;
    public static final int drawableRes2130837966 = 0x7f0201ce;
    public static final int drawableRes2130837967 = 0x7f0201cf;
    public static final int drawableRes2130837968 = 0x7f0201d0;
    public static final int drawableRes2130837969 = 0x7f0201d1;
    public static final int drawableRes2130837970 = 0x7f0201d2;
    /**
     * Entries 0x1a0 to 0x1b9 (416 to 441), 2130837920 to 2130837945. 0x1a0 is 0x34 + 7 × 52 = 52 +
     * 364 = 416, so the lower-run spacing still holds, and 0x1b9 plus one reaches the 25-field run
     * above.
     */
    public static final int drawableRes2130837920 = 0x7f0201a0;
    public static final int drawableRes2130837921 = 0x7f0201a1;
    public static final int drawableRes2130837922 = 0x7f0201a2;
    public static final int drawableRes2130837923 = 0x7f0201a3;
    public static final int drawableRes2130837924 = 0x7f0201a4;
    public static final int drawableRes2130837925 = 0x7f0201a5;
    public static final int drawableRes2130837926 = 0x7f0201a6;
    public static final int drawableRes2130837927 = 0x7f0201a7;
    public static final int drawableRes2130837928 = 0x7f0201a8;
    public static final int drawableRes2130837929 = 0x7f0201a9;
    public static final int drawableRes2130837930 = 0x7f0201aa;
    public static final int drawableRes2130837931 = 0x7f0201ab;
    public static final int drawableRes2130837932 = 0x7f0201ac;
    public static final int drawableRes2130837933 = 0x7f0201ad;
    public static final int drawableRes2130837934 = 0x7f0201ae;
    public static final int drawableRes2130837935 = 0x7f0201af;
    public static final int drawableRes2130837936 = 0x7f0201b0;
    public static final int drawableRes2130837937 = 0x7f0201b1;
    public static final int drawableRes2130837938 = 0x7f0201b2;
    public static final int drawableRes2130837939 = 0x7f0201b3;
    public static final int drawableRes2130837940 = 0x7f0201b4;
    public static final int drawableRes2130837941 = 0x7f0201b5;
    public static final int drawableRes2130837942 = 0x7f0201b6;
    public static final int drawableRes2130837943 = 0x7f0201b7;
    public static final int drawableRes2130837944 = 0x7f0201b8;
    public static final int drawableRes2130837945 = 0x7f0201b9;
    /**
     * Entries 0x07 to 0x19 (7 to 25), 2130837511 to 2130837529, declared in numeric order. They
     * fill the gap between the lone entry 0x06 and the first run at 0x1a, completing the unbroken
     * span from 0x0000 to 0x01d2.
     */
    public static final int drawableRes2130837511 = 0x7f020007;
    public static final int drawableRes2130837512 = 0x7f020008;
    public static final int drawableRes2130837513 = 0x7f020009;
    public static final int drawableRes2130837514 = 0x7f02000a;
    public static final int drawableRes2130837515 = 0x7f02000b;
    public static final int drawableRes2130837516 = 0x7f02000c;
    public static final int drawableRes2130837517 = 0x7f02000d;
    public static final int drawableRes2130837518 = 0x7f02000e;
    public static final int drawableRes2130837519 = 0x7f02000f;
    public static final int drawableRes2130837520 = 0x7f020010;
    public static final int drawableRes2130837521 = 0x7f020011;
    public static final int drawableRes2130837522 = 0x7f020012;
    public static final int drawableRes2130837523 = 0x7f020013;
    public static final int drawableRes2130837524 = 0x7f020014;
    public static final int drawableRes2130837525 = 0x7f020015;
    public static final int drawableRes2130837526 = 0x7f020016;
    public static final int drawableRes2130837527 = 0x7f020017;
    public static final int drawableRes2130837528 = 0x7f020018;
    public static final int drawableRes2130837529 = 0x7f020019;
}
