/*
 * Fetches the company's departments and their users from the contacts service and shows them in an
 * expandable list with selectable members. getContactsByID posts the user ID with xUtils, parses
 * the JSON response on a new thread into departs, then sends an empty message to mHandler, which
 * pushes departs into ExpandableListAdapter and redraws. ICompanyListener hears about clicks and
 * about the outcome of each refresh. The six display flags reach the adapter in onCreateView after
 * onCreate restores them from the fragment arguments. Selection is preselected from the
 * application's member list, and read and cleared through the adapter.
 */
package com.melriren.mobile.edusch.ui.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melriren.EMeetingApplication;
import com.melriren.bean.ContactsBean;
import com.melriren.bean.DepartMentBean;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.UserBean;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.adapter.ExpandableListAdapter;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public class CompanyFragement extends Fragment implements ExpandableListAdapter.IItemClickListener,
		ExpandableListAdapter.IGroupItemClickListener {
	private ExpandableListView expandableListView;
	private List<DepartMentBean> departs;
	private ExpandableListAdapter adapter;
	private ICompanyListener listener;
	/**
	 * One Gson instance shared by every instance, used from the parse thread and the calling
	 * thread alike.
	 */
	private static Gson gson = new Gson();
	/**
	 * Set from outside; the next onResume of any instance runs one refresh and clears it, so only
	 * one instance acts on each setting.
	 */
	public static boolean isRefresh;
	/**
	 * Any message, whatever its what, copies the current departs into the adapter and redraws;
	 * departs is written on the parse thread before the message is sent.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.setDepartments(departs);
			adapter.notifyDataSetChanged();
		}
	};

	private boolean isEnableAvatar;

	private boolean isEnableDetails;

	private boolean isBgBalck;

	private boolean isEnableGroupIndicator;

	private boolean isEnableGroupSel;

	private boolean isInvite;

	/**
	 * The flags are set through this constructor and kept in the arguments. When the platform
	 * re-creates the fragment it uses the empty constructor, and onCreate reads them back.
	 */
	public CompanyFragement(boolean isEnableAvatar, boolean isEnableDetails,
			boolean isBgBalck, boolean isEnableGroupIndicator,
			boolean isEnableGroupSel, boolean isInvite) {
		super();
		this.isEnableAvatar = isEnableAvatar;
		this.isEnableDetails = isEnableDetails;
		this.isBgBalck = isBgBalck;
		this.isEnableGroupIndicator = isEnableGroupIndicator;
		this.isEnableGroupSel = isEnableGroupSel;
		this.isInvite = isInvite;
		Bundle args = new Bundle();
		args.putBooleanArray("flags", new boolean[] {isEnableAvatar, isEnableDetails, isBgBalck,
				isEnableGroupIndicator, isEnableGroupSel, isInvite});
		setArguments(args);
	}

	public CompanyFragement() {

	}

	public void setListener(ICompanyListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		getContactsByID(CONSTANTS.getContactsUrl(),
				EMeetingApplication.getUlUserID() + "");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The array order is fixed by the constructor: avatar, details, black background, group
		// indicator, group select, invite. Without arguments, as after the empty constructor,
		// every flag keeps its default false.
		boolean[] flags = getArguments() != null ? getArguments().getBooleanArray("flags") : null;
		if (flags != null) {
			isEnableAvatar = flags[0];
			isEnableDetails = flags[1];
			isBgBalck = flags[2];
			isEnableGroupIndicator = flags[3];
			isEnableGroupSel = flags[4];
			isInvite = flags[5];
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_company,
				container, false);
		// Starts empty so reset has a list before the first response; the request starts here and
		// its result is applied later through mHandler.
		departs = new ArrayList<>();
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.company_list);
		expandableListView.setGroupIndicator(null);
		getContactsByID(CONSTANTS.getContactsUrl(),
				EMeetingApplication.getUlUserID() + "");
		adapter = new ExpandableListAdapter(EMeetingApplication.getContext());
		adapter.setEnableCheckBox(true);
		adapter.setEnableDetails(isEnableDetails);
		adapter.setEnableAvatar(isEnableAvatar);
		adapter.setEnableGroupIndicator(isEnableGroupIndicator);
		adapter.setBgBalck(isBgBalck);
		adapter.setEnableGroupSel(isEnableGroupSel);
		// Checkboxes are always enabled, and isInvite is what decides setDisableCheckBox.
		adapter.setDisableCheckBox(isInvite);
		expandableListView.setAdapter(adapter);
		adapter.setListener(this);
		adapter.setGroupItemClickListener(this);
		// Preselects the members already held by EMeetingApplication.
		adapter.setSelected(EMeetingApplication.getMemberBaseItems());
		if (isBgBalck) {
			expandableListView.setBackgroundColor(getResources().getColor(
					R.color.black));
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRefresh) {
			refresh();
			isRefresh = false;
		}
	}

	public void getContactsByID(String url,String userID) {
		BaseLog.print("urlurlurlurlurlurlurlurl=" + url);
		try {

			RequestParams params = new RequestParams();

			// UTF-8 is supported on every Java platform, so the UnsupportedEncodingException catch
			// below does not fire in practice.
			String userId = URLEncoder.encode(userID, "UTF-8");
			params.addQueryStringParameter("userid",userId);
			params.addQueryStringParameter("lastupdate", 0 + "");
			HttpUtils http = new HttpUtils();
			http.configSoTimeout(5000);
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// Shows a toast and tells the listener; the adapter keeps the data it
							// already had.
							UIUtils.ToastLong(EMeetingApplication.getContext(), "getContactsByID失败");
							if(listener!=null){
								listener.onCompanyRefreshFailed();
							}
						}

						@Override
						public void onSuccess(final ResponseInfo<String> response) {
							// Parsing runs on a new thread so the main thread is not blocked;
							// departs and the listener are touched from that thread.
							new Thread() {
								public void run() {
									long start = System.currentTimeMillis();
									BaseLog.print("start===" + start);
									ContactsBean bean = null;
									try {
										// Gson returns null for an empty body and throws
										// JsonParseException on malformed JSON; both end as bean
										// == null.
										bean = gson.fromJson(response.result, ContactsBean.class);
									} catch (JsonParseException e) {
									}
									// An error page or an empty body fails as a failed request does,
									// on the UI thread; the list keeps what it showed.
									if (bean == null) {
										mHandler.post(new Runnable() {
											public void run() {
												onFailure(null, response.result);
											}
										});
										return;
									}
									// A response without a department list becomes an empty list
									// so the size log and the adapter get a non-null value.
									departs = bean.getDepartment();
									if (departs == null) {
										departs = new ArrayList<DepartMentBean>();
									}
									long end = System.currentTimeMillis();
									BaseLog.print("end===" + end + "..users.size()="
											+ departs.size());
									BaseLog.print("total===" + (end - start));
									mHandler.sendEmptyMessage(0);
									// onCompanyRefreshSuc is called on the parse thread, possibly
									// before the handler has updated the adapter.
									if(listener!=null){
										listener.onCompanyRefreshSuc();
									}
								}
							}.start();
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Posts userid as a form field with Apache HttpClient to a fixed endpoint and prints the body
	 * when the status is 200; it returns false on every path.
	 */
	private boolean doPost(String url, String userid) {
		// HttpPost
		HttpPost httpRequest = new HttpPost(
				"http://203.0.113.10:8888/binzu/getCompanyPerson.jspx");
		// Post的参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		try {
			// 发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 取得HTTP response
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);

			httpResponse.getAllHeaders();

			httpResponse.getStatusLine();
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				// 取出响应字符串，此处用的是Entity

				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println("strResult:" + strResult);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Joins the map as key=value pairs separated by '&', and an empty map makes deleteCharAt(-1)
	 * throw. On status 200 it parses the body and updates departs, mHandler and the listener as
	 * getContactsByID does, but synchronously on the calling thread, so Android forbids calling it
	 * from the main thread. It returns false in every case.
	 */
	private boolean doHttpPost(Map<String, String> map, String path)
			throws Exception {
		// 使用StringBuffer对象来拼接请求参数
		StringBuffer sb = new StringBuffer();
		// 遍历打算向服务器发送的键值对
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key).append("=").append(value);
			sb.append("&");
		}
		sb.deleteCharAt(sb.length() - 1);// 删除最后多余的"&"
		URLEncoder.encode(sb.toString(), "UTF-8");

		// 实际发送的是固定的参数串，而不是上面拼接的结果
		String ss = "userid=6195";
		String cc = URLEncoder.encode(ss, "UTF-8");

		// 将字符串转换成二进制数据，因为要上传的是流
		byte[] data = cc.getBytes();
		// 通过网络的URL创建远程资源的引用
		URL url = new URL(path);

		// 打开连接，返回的URLConnection必须强转为HttpURLConnection
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 设置请求方式
		conn.setRequestMethod("POST");
		// 设置请求超时
		conn.setConnectTimeout(5 * 1000);
		// 如果向服务器发送数据，那么必须设置为true
		conn.setDoOutput(true);

		conn.setRequestProperty("Charset", "UTF-8");
		// 设置请求体的类型
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		// 设置请求体长度
		conn.setRequestProperty("Content-Length", data.length + "");

		// Opening the output stream starts the request; Content-Length was set to data.length so
		// the server reads exactly these bytes.
		OutputStream outputStream = conn.getOutputStream();
		// 往服务器写数据
		outputStream.write(data);
		outputStream.flush();

		outputStream.close();

		conn.getResponseCode();
		if (conn.getResponseCode() == 200) {
			conn.getHeaderField("Content-Type");
			// 服务器回传的数据
			InputStream inputStream = conn.getInputStream();
			// 将流里面的数据转换为字符串
			String content = changeStreamToString(inputStream);

			long start = System.currentTimeMillis();
			BaseLog.print("start===" + start);
			ContactsBean bean = gson.fromJson(content, ContactsBean.class);
			departs = bean.getDepartment();
			if (departs == null) {
				departs = new ArrayList<DepartMentBean>();
			}
			long end = System.currentTimeMillis();
			BaseLog.print("end===" + end + "..users.size()=" + departs.size());
			BaseLog.print("total===" + (end - start));
			mHandler.sendEmptyMessage(0);
			if(listener!=null){
				listener.onCompanyRefreshSuc();
			}
		}
		return false;
	}

	/*
	 * 将流里面的数据转换为String
	 */
	private String changeStreamToString(InputStream inputStream) {
		// Copies the stream in 1024-byte chunks and decodes it with the platform default charset;
		// on an IOException it returns an empty string and leaves the input stream open.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			String result = baos.toString();
			baos.close();
			inputStream.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Implemented by the host for item clicks and for the outcome of each refresh;
	 * onCompanyRefreshSuc arrives on a worker thread.
	 */
	public interface ICompanyListener {
		void onCompanyItemClick(int position);

		void onCompanyRefreshFailed();

		void onCompanyRefreshSuc();
	}

	@Override
	public void onItemClick(int position) {
		// Requires a listener to have been set before any item click.
		listener.onCompanyItemClick(position);
	}

	@Override
	public void onGroupItemClick(int position) {
		if (expandableListView != null) {
			// Expands the tapped department, then reports the same group position to the listener.
			expandableListView.expandGroup(position);
			if (listener != null) {
				listener.onCompanyItemClick(position);
			}
		}
	}

	public List<MeetingMemberBaseItem> getCompanySelected() {
		// Null until onCreateView has created the adapter.
		return adapter != null ? adapter.getCompanySelected() : null;
	}

	public int getSelCount() {
		return adapter != null ? adapter.getSelCount() : 0;
	}

	public void removeDuplicates(int userID) {
		if (adapter != null) {
			adapter.removeDuplicates(userID);
		}
	}

	/**
	 * 重置全部checkbox
	 */
	public void reset() {
		// Unchecks every user in every department, then clears the adapter's selection; does
		// nothing while departs is still null.
		if (departs != null) {
			for (DepartMentBean departMentBean : departs) {
				for (UserBean bean : departMentBean.getUsers()) {
					bean.setChecked(false);
				}
			}

			if (adapter != null) {
				adapter.setSelected(null);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void notifyDatasetChanged() {
		// Clears all checks, then reapplies the application's current member list as the
		// selection; the adapter must already exist.
		reset();
		adapter.setSelected(EMeetingApplication.getMemberBaseItems());
		adapter.notifyDataSetChanged();
	}
}
