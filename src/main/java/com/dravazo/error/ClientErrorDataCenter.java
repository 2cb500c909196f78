/*
 * Maps client and server error codes to user-facing Chinese messages through one lazily built
 * shared instance. Callers get the instance from getInstance and pass a code string to
 * getErrorContentByErrorCode, which returns the stored message or an empty string. The table is
 * filled once in the constructor, and no method here changes it afterwards.
 */
package com.dravazo.error;

import java.util.HashMap;

public class ClientErrorDataCenter {

	/**
	 * Keys are matched exactly, so codes that differ only in length, such as E000000 and E0000000,
	 * are separate entries.
	 */
	private HashMap<String,String> map=new HashMap<String,String>();
	/**
	 * Because the field is volatile, a thread that reads a non-null instance outside the lock also
	 * sees the map the constructor filled.
	 */
	private volatile static ClientErrorDataCenter instance;

	
	/**
	 * Private, so getInstance is the only way to obtain a table, and every entry is loaded here.
	 */
	private ClientErrorDataCenter(){
    	map.put("E0000000", "您的盒子可能已停用，请尝试重启盒子恢复");
		map.put("E0000404", "服务器响应出错");
		map.put("E0000500", "服务器响应出错");
		map.put("E0000502", "服务器响应出错");
		map.put("E0000599", "网络暂时不可用，请检查网络");
		map.put("E0000598", "您所访问的内容出错，请尝试退出后重新进入此页面");
		map.put("E0000600", "服务器响应出错");
		map.put("E0000601", "您所访问的内容出错程序猿正在努力补救，先去看看其他内容吧");
		map.put("E0000602", "服务器响应出错");
		map.put("E0000603", "您所访问的内容出错程序猿正在努力补救，先去看看其他内容吧");
		map.put("E0000604", "服务器响应出错");
		map.put("E0000605", "网络异常，请检查您的内外网连接情况");
		map.put("E0000607", "数据格式错误");
		map.put("E0000608", "网络繁忙请稍后再试");
		map.put("E0000609", "服务器响应出错");
		map.put("E000000", "后台响应出错");
		map.put("E000101", "mac为空");
		map.put("E000102", "mac格式不合法");
		map.put("E000103", "sn为空");
		map.put("E000104", "sn格式不合法");
		map.put("E000105", "设备类型为空");
		map.put("E000106", "用户不存在");
		map.put("E000107", "手机号码为空");
		map.put("E000108", "手机号码格式不合法");
		map.put("E000109", "验证码类型不合法");
		map.put("E000110", "操作类型不合法");
		map.put("E000111", "设备类型不合法");
		map.put("E000112", "验证码为空");
		map.put("E000113", "用户id为空");
		map.put("E000114", "验证码错误");
		map.put("E000115", "用户名为空");
		map.put("E000116", "新用户名为空");
		map.put("E000117", "新旧用户名相同");
		map.put("E000118", "该用户名已经存在");
		map.put("E000119", "已经修改过用户名");
		map.put("E000120", "第一次输入密码为空");
		map.put("E000121", "第二次数据密码为空");
		map.put("E000122", "两次输入密码不一致");
		map.put("E000123", "token失效");
		map.put("E000124", "操作类型为空");
		map.put("E000125", "密码错误");
		map.put("E000126", "原密码错误");
		map.put("E000127", "该手机已经被绑定");
		map.put("E000128", "ID对应用户名错误");
		map.put("E000129", "字段缺失");
		map.put("E000130", "设备码格式不合法");
		map.put("E000131", "余额为空");
		map.put("E000132", "密码为空");
		map.put("E000133", "用户未设置密码");
		map.put("E000134", "p不能为空");
		map.put("E000135", "t不能为空");
		map.put("E000136", "k不能为空");
		map.put("E000137", "p值不合法");
		map.put("E000138", "token认证失败");
		map.put("E000139", "用户名格式不合法");
		map.put("E000140", "用户钱包已冻结");
		// Bare numeric codes share the same map, so callers must pass them as plain strings such
		// as "500".
		map.put("500", "麦粒余额不足");
		map.put("501", "积分余额不足");
		map.put("502", "操作频繁，稍后再试");
		map.put("503", "请求过期");
		map.put("504", "消息格式错误");
		map.put("505", "不安全的请求");
		map.put("506", "系统错误");
		map.put("507", "DB操作失败");
		map.put("508", "该支付方式未支持");
		map.put("509", "钱包被冻结");
		map.put("600", "未知原因，请联系系統管理员");
		
		map.put("N100010","产品已购买");
		map.put("N100011","产品未购买");
		map.put("N100012","暂未开通相关服务");
		map.put("N100013","暂无关联计费包");
		map.put("N100014","产品包暂无内容");
		
		map.put("E100002","mac地址不能为空");
		
		
	}
	
	
	public static ClientErrorDataCenter getInstance()  
	{
		// The outer check skips locking once the instance exists, and the inner check under the
		// lock stops two threads that both saw null from each building a table.
		if(instance==null)
		{
			synchronized(ClientErrorDataCenter.class)
			{
				if(instance == null)
				{
					instance=new ClientErrorDataCenter();
				}
			}
		}
		return instance;
	}
	
	
	
	/**
	 * Unknown codes give "" rather than null, and so does a null code, since no null key is
	 * stored. For example, "E000123" returns its message and "E999999" returns "".
	 */
	public String getErrorContentByErrorCode(String errorCode){
	
		if(map.get(errorCode)!=null){
			return map.get(errorCode);
		}
	
		return "";
		
	}
	
	
	
	
}
