/*
 * A list row view that shows one message or call event from the history. onFinishInflate looks up
 * the child views and wires the bubble's click handlers. setData then stores the event, registers
 * or drops the row as a status observer, lets an optional decorator fill the views, and may queue
 * a read report on a background pool. Status changes arriving through StatusObserver are matched
 * by master id, written back to the content provider and turned into a status icon posted to the
 * UI thread. A long click opens a share/delete dialog; subclasses supply click and share behaviour
 * by overriding the protected hooks.
 */
package com.belmevia.app.android.friendcaller.views.messageshistory;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.MissedEventHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.NewMessageCache;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessageStatusCache;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogMessageContextChoice;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogMessageContextChoiceHandler;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.dataprocessing.messages.MessageStatusHandler;
import com.belmevia.lib.android.friendcaller.util.extra.ResourcesExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.PhoneNumberCache;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessagesHistoryListItemBase extends LinearLayout
{
	//===========================================================
	// Fields
	//===========================================================
	private String _authorMe = null;
	
	/**
	 * One observer instance per row, so the addObserver in setData and the deleteObserver calls in
	 * setData and onDetachedFromWindow all refer to the same object when the row is rebound to
	 * another event.
	 */
	private final StatusObserver _statusObserver = new StatusObserver();

	private ResolvedEvent<Message> _data;
	private TextView _header, _headerNumber;
	private TextView _footer;
	private ImageView _iconStatus;
	private View _bubble;
	
	private boolean _isBoardMessage = false;
	/**
	 * Created in the constructor, so it posts to the thread that built the view; updateStatusIcon
	 * uses it because status callbacks may arrive on other threads.
	 */
	private final Handler _handler = new Handler();
	private final SimpleDateFormat _dateFormat; 

	//===========================================================
	// Constructors
	//===========================================================
	public MessagesHistoryListItemBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		_dateFormat = ResourcesExtra.getStdDateFormat(getResources());
		
		_authorMe 	= getContext().getString(R.string.MessageAuthorMe);
		
	}
	
	//===========================================================
	// Getter & Setter
	//===========================================================
	public ResolvedEvent<Message> getData()
	{
		return _data;
	}

	public void setData(ResolvedEvent<Message> data, IDecorator<MessagesHistoryListItemBase, ResolvedEvent<Message>> decorator) 
	{
		try 
		{
			_data = data;

			Ln.d("fc_tmp", "MessagesHistoryListItemBase.setData() - %s / %s", data.event.getContent(), data.event.getEventId());
			
			// Incoming messages get no delivery status updates, so the row stops listening; any
			// other event type listens. Because rows are reused, this also drops a registration
			// left from a previously bound outgoing message.
			if(_data.event.getEventType() == MessageEventType.MessageIn)
			{
				MessageStatusHandler.instance().deleteObserver(_statusObserver);
			}
			else
			{
				MessageStatusHandler.instance().addObserver(_statusObserver);
			}
			
			// With a null decorator only the data and observer state change; the visible texts
			// stay as they were.
			if(decorator != null)					decorator.decorate(this, data);
			
			// Runs after decoration, so a failure inside the decorator skips the read report too.
			handleReadReport();
			
		} catch (Exception e) {
			// Any exception is swallowed here, for example a null data argument failing at the log
			// call; _data may already hold the new value.
			e.printStackTrace();
		}
	}
	
	/**
	 * Static, so all rows share at most 8 concurrent read-report senders.
	 */
	private static ExecutorService __readReportThreadPool = Executors.newFixedThreadPool(8);
	private void handleReadReport()
	{
		Ln.d("fc_tmp", "handleReadReport()");
		// Only events that are neither outgoing messages nor outgoing calls qualify, and only when
		// StringExtra.isNullOrEmpty accepts the event id and parent id; the parent id becomes the
		// report's receiver.
		if(null != _data && (_data.event.getEventType() != MessageEventType.MessageOut) && _data.event.getEventType() != MessageEventType.CallOut && !StringExtra.isNullOrEmpty(_data.event.getEventId(), _data.event.getParentId()))
		{
			int status = getMessageStatus();
			// OK, NONE and PENDING count as not yet read; READ, ERROR and any other status send
			// nothing.
			if(status == Message.STATUS_OK || status == Message.STATUS_NONE || status == Message.STATUS_PENDING)
			{
				Ln.d("fc_tmp", "handleReadReport() - sendReadReport: %d / %s / %s", status, _data.event.getContent(), _data.event.getEventId());
				final SendReadReport sendReadReport = new SendReadReport(_data.event.getParentId(), _data.event.getEventId());
				// The short-lived thread only hands the task to the pool, so setData returns at
				// once and the network call never runs on the UI thread.
				new Thread()
				{
					@Override
					public void run() 
					{
						__readReportThreadPool.execute(sendReadReport);
					};
				}.start();
			}
		}
		else
		{
			Ln.d("fc_tmp", "handleReadReport() - not for this message");
		}
	}
	
	/**
	 * Runs on a pool thread and captures the ids at creation, so rebinding the row to another
	 * event before it runs does not change which message is reported.
	 */
	private class SendReadReport implements Runnable
	{
		private final String _receiver;
		private final String _id;
		
		public SendReadReport(String receiver, String id)
		{
			_receiver = receiver;
			_id = id;
		}
		
		@Override
		public void run() 
		{
			if(_id != null)
			{
				// Local status changes only after the service reports success; on failure the
				// stored status stays unread, so a later bind can try again.
				boolean success = FriendCallerServiceMediator.instance().sendReadReport(_receiver, _id);
				if(success)
				{
					// Reloaded from the provider by id instead of using _data, so the update
					// targets this id even if the row now shows another event.
					Message message = EventContentProvider.getMessage(getContext(), _id);
					if(message == null)
					{
						Ln.d("fc_error", "* * *Error: SendReadReport - Message not found: %s", _id);
					}
					else
					{
						Ln.d("fc_tmp", "SendReadReport: %d -----> %d; %s", message.getStatus(), Message.STATUS_READ, message.getContent());
						message.setStatus(Message.STATUS_READ);
						EventContentProvider.insertMessage(getContext(), message, false);
						MissedEventHandler.instance().onMessageUpdate();
					}
				}
			}
		}
	}
	
	/**
	 * Returns 0 when nothing is bound; otherwise the cached status looked up by the raw event id
	 * wins over the event's own status. updateStatusIcon looks up the cache by master id instead.
	 */
	public int getMessageStatus()
	{
		if(null == _data)			return 0;
		
		Integer status = MessageStatusCache.instance().getCachedStatus(_data.event.getEventId());
		if(status != null)	return status;

		return _data.event.getStatus();
	}
	
	protected String getAuthorMe() {
		return _authorMe;
	}
	
	public TextView getHeader() {
		return _header;
	}
	
	public TextView getHeaderNumber() {
		return _headerNumber;
	}
	
	/**
	 * A null text becomes empty. When the number view exists and the text is a phone number that
	 * PhoneNumberCache resolves to something else, the header shows the resolved name and the
	 * number view shows the original number; for example, a number resolving to a saved name shows
	 * both, while an unresolved number shows only the header.
	 */
	public void setHeader(String text) 
	{
		text = (text != null) ? text : "";
		String number = null;
		int visibility = View.GONE;
		
		if(_headerNumber != null && StringExtra.isPhonenumber(text))
		{
			String resolvedName = PhoneNumberCache.instance().resolveNumber(text);
			if(text.equals(resolvedName) == false)
			{
				number = text;
				text = resolvedName;
				visibility = View.VISIBLE;
			}
			_header.setText(text);
			// In the unresolved case number is still null, which clears any number left from an
			// earlier binding.
			_headerNumber.setText(number);
		}
		else
		{
			_header.setText(text);			
		}
		
		// Visibility stays GONE unless a different name was found, so plain names and unresolved
		// numbers hide the number view.
		if(_headerNumber != null)
		{
			_headerNumber.setVisibility(visibility);
		}
	}
	
	public void setHeaderNumber(String header)
	{
		if(_headerNumber != null)		_headerNumber.setText(header);
	}
	
	public void setHeaderNumberVisible(boolean visible)
	{
		if(_headerNumber != null)
		{
			if(visible)
			{
				_headerNumber.setVisibility(View.VISIBLE);
			}
			else
			{
				_headerNumber.setVisibility(View.GONE);
			}
				
		}
	}
	
	public void setFooter(String text) {
		_footer.setText(text);
	}

	public View getBubble() {
		return _bubble;
	}

	public void showFooter(boolean show){
		if(show == true){
			_footer.setVisibility(View.VISIBLE);
		} else {
			_footer.setVisibility(View.GONE);
		}
	}
	
	public void showHeader(boolean show){
		if(show == true){
			_header.setVisibility(View.VISIBLE);
		} else {
			_header.setVisibility(View.GONE);
		}
	}

	//===========================================================
	// Methods
	//===========================================================
	protected void onInitChildren() 
	{
		// The views come from the inflated layout. A layout without the header-number view leaves
		// _headerNumber null, which the header methods tolerate; the other fields are used without
		// null checks.
		_header 		= (TextView)		findViewById(R.id.view_content_messages_history_list_item_header);
		_headerNumber 	= (TextView)		findViewById(R.id.view_content_messages_history_list_item_header_number);
		_footer 		= (TextView)		findViewById(R.id.view_content_messages_history_list_item_footer);
		_iconStatus 	= (ImageView)		findViewById(R.id.view_content_messages_history_list_item_status);
		_bubble			= findViewById(R.id.view_content_messages_history_list_item_bubble);
	}
	
	
	
	protected void onInitActionListeners()
	{
		// Both handlers only forward to overridable hooks, so subclasses change behaviour without
		// touching the listeners.
		_bubble.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onMessageClicked();
			}
		});
		_bubble.setOnLongClickListener(new OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				onMessageLongClicked();
				// Returning true consumes the long press, so the ordinary click handler does not
				// also fire.
				return true;
			}
		});
	}
	
	protected void onMessageLongClicked()
	{
		DialogMessageContextChoiceHandler.IResultListener listener = new 
						DialogMessageContextChoiceHandler.IResultListener() 
		{

			@Override
			public void onResult(DialogInterface dialog,
					DialogMessageContextChoice.Result result) 
			{
				// Results other than Share and Delete, such as a dismissal, do nothing.
				switch(result)
				{
					case Share:
						onMessageShare();
						break;
					case Delete:
						onMessageDelete();
						break;
					default:
						break;
				}
			}
		};
		
		// Requires bound data; the dialog receives the event itself, not a copy of its fields.
		DialogMessageContextChoiceHandler.startNewDialog(getContext(), _data.event, listener);
	}
	
	protected void onMessageClicked()
	{
		
	}
	
	protected void onMessageShare() 
	{
		
	}

	/**
	 * Deletes on the service first and removes the local row only if the service reports success,
	 * so a failed remote delete leaves the history unchanged. The event type's isCall chooses
	 * between the call and message APIs and content URIs.
	 */
	protected void onMessageDelete()
	{
		LongBlockingTask task = new LongBlockingTask(getContext(), 
				new IRunnableWithResult() 
		{
			
			@Override
			public boolean run() 
			{
				boolean result = false;
				try
				{
					String id = 			_data.event.getEventId();
					// The mediator's remove methods take a list, so the single id is wrapped in a
					// one-element list.
					List<String> items = 	Arrays.asList(id);
					boolean isCall = 		_data.event.getEventType().isCall();
					if(isCall)
					{
						result = FriendCallerServiceMediator.instance().removeCallHistory(items);
					}
					else
					{
						result = FriendCallerServiceMediator.instance().removeMessageHistory(items);
					}
					if(result)
					{
						if(isCall)
						{
							EventContentProvider.deleteByEventId(getContext(), EventContentProvider.createCallsUri(), 
										id, true);
						}
						else
						{
							EventContentProvider.deleteByEventId(getContext(), EventContentProvider.createMessagesUri(), 
									id, true);
						}
					}
				}
				catch(Exception e)
				{
					// Any exception, including one from a missing _data, turns into a false result
					// instead of propagating out of the task.
					e.printStackTrace();
					result = false;
				}
				
				return result;
			}
			
			@Override
			public int getResultCode() 
			{
				return 0;
			}

		});
		
		task.run();
	}
	
	/**
	 * Synchronized because it is called both from the status observer and during binding. The
	 * status comes from the cache by master id, else from the event. Incoming and outgoing
	 * messages pick an icon by status, incoming calls show a bookmark only when missed, and every
	 * other type clears the icon with 0.
	 */
	public synchronized void updateStatusIcon()
	{
		if(_data != null)
		{
			Ln.d("fc_tmp", "MessageHistoryListItem.updateStatus() - %d", _data.event.getStatus());
			int icon = 0;
			
			String masterId = Message.getMasterId(_data.event.getEventId());
			Integer status = MessageStatusCache.instance().getCachedStatus(masterId);
			if(status == null)	status = _data.event.getStatus();
			
			switch(_data.event.getEventType())
			{
				case MessageIn:
				{
					icon = getStatusIconForIncomingMessage(status);
				}
				break;
				
				case MessageOut:
				{
					icon = getStatusIconForOutgoingMessage(status);
				}
				break;
				
				case CallIn:
					icon = (_data.event.getMissedCount() > 0) ? R.drawable.icon_msg_bookmark : 0;	
					break;

				default:
					break;
			}
			
			// Copied into a final local so the posted Runnable can read it after the switch.
			final int iconToUse = icon;
			_handler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					// Touches the ImageView only inside the posted Runnable, on the handler's
					// thread.
					_iconStatus.setImageResource(iconToUse);					
				}
			});

		}
	}
	
	/**
	 * The status parameter only appears in the log; the decision reads getMessageStatus(), which
	 * uses the raw-id cache entry. An error status takes precedence over the new-message bookmark
	 * from NewMessageCache.
	 */
	private int getStatusIconForIncomingMessage(int status)
	{
		Ln.d("fc_tmp", "MessagesHistoryListItemBase.getStatusIconForIncomingMessage() - %d / %d / %d", getData().event.getStatus(), status, getMessageStatus());
		int icon = 0;
		if(getMessageStatus() == Message.STATUS_ERROR)
		{
			icon = R.drawable.icon_msg_status_error;
		}
		else if(NewMessageCache.instance().contains(_data.event.getUserid(), _data.event.getEventId()))
		{
			icon = R.drawable.icon_msg_bookmark;
		}
		
		return icon;
	}
	
	/**
	 * Statuses not listed here, including NONE, return 0, which clears the icon.
	 */
	private int getStatusIconForOutgoingMessage(int status)
	{
		switch(status)
		{
			case Message.STATUS_OK:
					return R.drawable.icon_msg_status_ok;
					
			case Message.STATUS_PENDING:
				return R.drawable.icon_msg_status_pending_4;
						
			case Message.STATUS_READ:
				return R.drawable.icon_msg_status_read;
				
			case Message.STATUS_ERROR:
			{
				return R.drawable.icon_msg_status_error;
			}
			
			case Message.STATUS_PAYMENT_REQUIRED:
			{
				return R.drawable.icon_msg_status_payment;
			}
		}
		
		return 0;
	}
	
	
	//===========================================================
	// Layout
	//===========================================================
	@Override
	protected void onFinishInflate() 
	{
		// Children must be looked up before the listeners are attached, because
		// onInitActionListeners dereferences _bubble.
		onInitChildren();
		onInitActionListeners();
		super.onFinishInflate();
	}
	
	@Override
	protected void onDetachedFromWindow() 
	{
		Ln.d("fc_tmp", "MessageHistoryListItem.onDetachedFromWindow()");
		super.onDetachedFromWindow();
		
		// Unregisters on detach so the status handler singleton no longer calls into a row that is
		// off screen.
		MessageStatusHandler.instance().deleteObserver(_statusObserver);
		
	}
	
	//===========================================================
	// Inner Classes
	//===========================================================
	private class StatusObserver implements Observer
	{
		/**
		 * Ignores notifications with null or wrongly typed data, with no bound event id, or with
		 * no status id. A matching update compares master ids, so any id that shares this
		 * message's master id counts. It then writes the new status into the bound event, persists
		 * it and refreshes the icon.
		 */
		@Override
		public void update(Observable observable, Object data) 
		{
			if(data == null)
			{
				Ln.e("fc_error", "MessagesHistoryListView.StatusObserver - data is null!");
			}
			else if(data instanceof MessageStatusHandler.Status == false)
			{
				Ln.e("fc_error", "MessagesHistoryListView.StatusObserver - data has wrong type: %s", data.getClass().getName());
			}
			else
			{
				MessageStatusHandler.Status status = (MessageStatusHandler.Status)data;
				if(_data==null || _data.event.getEventId() == null)
				{
					Ln.e("fc_error", "MessagesHistoryListView.StatusObserver - invalid data!");
				}
				else
				{
					if(status.id == null)
					{
						Ln.e("fc_error", "MessagesHistoryListView.StatusObserver - invalid status!");
					}
					else
					{
						String incomingId = Message.getMasterId(status.id);
						String currendId  = Message.getMasterId(_data.event.getEventId());
						Ln.e("fc_error", "MessagesHistoryListView.StatusObserver - %s / %s / %s", _data.event.getContent(), currendId, incomingId);	
						if(incomingId.equals(currendId))
						{
							Ln.d("fc_tmp", "MessagesHistoryListView.StatusObserver - Updating status: %s/%d", status.id, status.status);

							_data.event.setStatus(status.status);
							EventContentProvider.insertMessage(getContext(), _data.event, false);
							
							updateStatusIcon();
						}
						
					}
				}
			}
		}
	}
	
	protected SimpleDateFormat getDateFormat()
	{
		return _dateFormat;
	}

	/**
	 * The flag is only stored here and read back through isBoardMessage.
	 */
	public void setBoardMessage(boolean value)
	{
		_isBoardMessage = value;
	}
	
	public boolean isBoardMessage()
	{
		return _isBoardMessage;
	}
}
