package com.newland.pos.sdk.util;

/***
ISOField 类用于定义用于报文域值的数据结构，每个域可能处存在也可能不存在,故定义一个
bIsExist, 如果是存在的则报文处理时按字段的类型及属性进行组包/解包, 此处用String 的方式进行存储.
***/
class ISOField{
	/**
	 * Existence is kept apart from sData, so set both when filling a field.
	 */
	boolean bIsExist;	//该域是否存在
	String sData;	// 域的数据，以String 类型存储
}
