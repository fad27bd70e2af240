/*
 * Lets a user write a topic with a subject and content, plus an optional image and an optional
 * vote, and posts it to a server. An image picked from the gallery (request 0) or taken with the
 * camera (request 1) lands in onActivityResult. There its bytes go into mContent and are uploaded
 * on a worker thread, and handler stores the returned id in imageId. The vote screen (request 2)
 * returns voteId, and the publish button checks the text and then calls toPublish, whose reply
 * publishPublishHandler handles. Both worker threads hand their reply to the UI thread through the
 * shared requestResult field, and several exits clear the static vote list shared with
 * PublishTopicAddVoteActivity.
 */
package com.tortemex.wst.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.ImageUtil;
import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class PublishTopicActivity extends BaseActivity {

	/**
	 * Id returned by the vote screen; stays 0 until one returns, and is sent as "voteid" when
	 * publishing.
	 */
	private int voteId;
	private Button cancle_btn;
	private Button publish_btn;

	private EditText topic_subject_txt;
	private EditText topic_content_txt;

	private Button addImage_imgbtn;
	private Button delImage_imgbtn;
	private Button addVote_imgbtn;
	private Button editVote_imgbtn;
	
	private String sid;
	/**
	 * Server id of the uploaded image; 0 means no image and is what the delete button restores.
	 */
	private int imageId;
	/**
	 * Bytes of the chosen image; whenever this is non-null at the end of onActivityResult, an
	 * upload starts.
	 */
	private byte[] mContent;
	private Handler handler;
	private Handler publishHandler;

	/**
	 * Raw reply body, written by a worker thread just before it messages handler or
	 * publishHandler, which then parse it.
	 */
	private String requestResult;
	private ProgressDialog progressDialog;
	/**
	 * Sent as "type" with the upload; a gallery path such as "/x/photo.png" replaces it with
	 * ".png", keeping the dot.
	 */
	private String imgFileSuffix = "jpg";// 图片编码方式
	private ImageView showImage_imgview;
	private Bitmap myBitmap;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		ActivityPoolControler.getInstance().addActivity( this );
		setContentView( R.layout.publish_topic_layout );
		
		// A null or empty sid means no session; the publish button checks it before posting.
		sid = getShareValue( "sid" );

		progressDialog = new ProgressDialog( this );
		progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		progressDialog.setMessage( getResourceValue( R.string.uploading_image ) );

		// Created on the UI thread, so the upload reply is handled there. The add/delete buttons
		// swap even when the upload failed or no reply arrived; with no reply the failure text is
		// shown.
		handler = new Handler()
		{
			public void handleMessage( Message msg )
			{
				progressDialog.dismiss();
				addImage_imgbtn.setVisibility( View.GONE );
				delImage_imgbtn.setVisibility( View.VISIBLE );

				try
				{
					if ( requestResult != null )
					{
						// The reply is JSON with an integer "code"; 1 means success and "data"
						// holds the id, so {"code":1,"data":42} sets imageId to 42, while any
						// other code keeps the old id.
						JSONObject j = new JSONObject( requestResult );
						String back = getResourceValue( R.string.request_failed );
						if ( j.getInt( "code" ) == 1 )
						{
							imageId = j.getInt( "data" );
							back = getResourceValue( R.string.upload_image_success );
						}
						alert( back );
					}else alert( getResourceValue( R.string.request_failed ) );
				}catch ( Exception e )
				{
					// A reply that is not JSON or lacks "code" is only logged; the dialog is
					// already closed and the buttons already swapped.
					e.printStackTrace();
				}
			}
		};

		publishHandler = new Handler()
		{
			public void handleMessage( Message msg )
			{
				try
				{
					// With no reply nothing is shown and the screen stays; with any reply the
					// message is shown and backTo leaves, even if code is not 1.
					if ( requestResult != null )
					{
						JSONObject j = new JSONObject( requestResult );
						String back = getResourceValue( R.string.publish_topic_error );
						if ( j.getInt( "code" ) == 1 )
							back = getResourceValue( R.string.publish_topic_success );
						alert( back );
						backTo();
					}
				}catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		};

		cancle_btn = (Button)findViewById( R.id.publish_topic_cancle_btn );
		cancle_btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				hideSoftKeyboard( topic_content_txt );
				// Resetting buttons and emptying the static vote list keeps this draft's vote
				// items out of the next topic.
				initBtn();
				clearVoteItems();
				setResult( RESULT_CANCELED );
				finish();
			}
		} );

		publish_btn = (Button)findViewById( R.id.publish_topic_publish_btn );
		publish_btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				hideSoftKeyboard( topic_content_txt );
				// The hint strings are put into the fields as grey text, so a field equal to its
				// hint counts as empty.
				if ( topic_subject_txt.getText().toString().equals( getResourceValue( R.string.topic_title_limit ) ) || topic_content_txt.getText().toString().equals( getResourceValue( R.string.topic_content_limit ) ) || topic_subject_txt.getText().toString().length() == 0 || topic_content_txt.getText().toString().length() == 0 )
				{
					alert( getResourceValue( R.string.input_title_and_content ) );
				}else
				{
					// Each field needs at least 3 characters: "Hi" is rejected, "Hey" passes.
					if ( topic_subject_txt.getText().toString().length() < 3 )
						alert( getResourceValue( R.string.input_topic_title ) );
					else if ( topic_content_txt.getText().toString().length() < 3 )
						alert( getResourceValue( R.string.input_topic_content ) );
					else
					{
						// Without a session the login screen opens and this one finishes, so the
						// draft is dropped.
						if (sid == null || sid.equals("") || sid.length() == 0)
						{
							// 为空进入登录页面
							Intent loginIntent = new Intent( PublishTopicActivity.this, LoginActivity.class );
							startActivityForResult( loginIntent, 0 );
							finish();
						} else
						{
							toPublish();
						}
					}
				}
			}
		} );

		topic_subject_txt = (EditText)findViewById( R.id.publish_topic_subject_txt );
		topic_subject_txt.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				// Touching the subject removes its hint and, if the content is empty, puts the
				// grey content hint back; returning false lets the EditText still take focus and
				// the cursor.
				if ( topic_subject_txt.getText().toString().equals( getResourceValue( R.string.topic_title_limit ) ) )
				{
					topic_subject_txt.setTextColor( Color.BLACK );
					topic_subject_txt.setText( "" );
				}
				if ( topic_content_txt.getText().toString().equals( "" ) )
				{
					topic_content_txt.setTextColor( Color.parseColor( "#CCCCCC" ) );
					topic_content_txt.setText( getResourceValue( R.string.topic_content_limit ) );
				}
				return false;
			}
		} );
		showSoftKeyboard( topic_subject_txt );

		topic_content_txt = (EditText)findViewById( R.id.publish_topic_content_txt );
		topic_content_txt.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View arg0, MotionEvent arg1 )
			{
				// Mirror of the subject listener: clears the content hint and restores the subject
				// hint if the subject is empty.
				if ( topic_content_txt.getText().toString().equals( getResourceValue( R.string.topic_content_limit ) ) )
				{
					topic_content_txt.setTextColor( Color.BLACK );
					topic_content_txt.setText( "" );
				}
				if ( topic_subject_txt.getText().toString().equals( "" ) )
				{
					topic_subject_txt.setTextColor( Color.parseColor( "#CCCCCC" ) );
					topic_subject_txt.setText( getResourceValue( R.string.topic_title_limit ) );
				}
				return false;
			}
		} );

		addImage_imgbtn = (Button)findViewById( R.id.publish_topic_addimagebtn );
		addImage_imgbtn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				CharSequence[] items = getResources().getStringArray( R.array.selectPhotos );
				AlertDialog dlg = new AlertDialog.Builder( PublishTopicActivity.this ).setTitle( getResourceValue( R.string.selectPhotos ) ).setItems( items, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int item )
					{
						// Item index 1 opens the camera (request 1); any other index opens a
						// picker for any image type (request 0).
						if ( item == 1 )
						{
							Intent getImageByCamera = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
							startActivityForResult( getImageByCamera, 1 );
						}else
						{
							Intent getImage = new Intent( Intent.ACTION_GET_CONTENT );
							getImage.addCategory( Intent.CATEGORY_OPENABLE );
							getImage.setType( "image/*" );
							startActivityForResult( getImage, 0 );
						}
					}
				} ).create();
				dlg.show();
			}
		} );

		delImage_imgbtn = (Button)findViewById( R.id.publish_topic_delimagebtn );
		delImage_imgbtn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				// Acts only when both bytes and bitmap are held; zeroing imageId means toPublish
				// sends no image.
				if ( mContent != null && myBitmap != null )
				{
					imageId = 0;
					mContent = null;
					myBitmap = null;
					showImage_imgview.setImageBitmap( null );
					showImage_imgview.setVisibility( View.GONE );
					delImage_imgbtn.setVisibility( View.GONE );
					addImage_imgbtn.setVisibility( View.VISIBLE );
				}
			}
		} );

		addVote_imgbtn = (Button)findViewById( R.id.publish_topic_addvotebtn );
		addVote_imgbtn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The vote screen needs a real subject, passed as "subject"; the edit button
				// differs only in sending votetype "edit", and both use request 2.
				if ( topic_subject_txt.getText().toString().length() > 0 && !topic_subject_txt.getText().toString().equals( getResourceValue( R.string.topic_title_limit ) ) )
				{
					Intent voteIntent = new Intent( PublishTopicActivity.this, PublishTopicAddVoteActivity.class );
					voteIntent.putExtra( "subject", topic_subject_txt.getText().toString() );
					voteIntent.putExtra( "votetype", "add" );
					startActivityForResult( voteIntent, 2 );
				}else alert( getResourceValue( R.string.input_topic_title ) );
			}
		} );

		editVote_imgbtn = (Button)findViewById( R.id.publish_topic_editvotebtn );
		editVote_imgbtn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if ( topic_subject_txt.getText().toString().length() > 0 && !topic_subject_txt.getText().toString().equals( getResourceValue( R.string.topic_title_limit ) ) )
				{
					Intent voteIntent = new Intent( PublishTopicActivity.this, PublishTopicAddVoteActivity.class );
					voteIntent.putExtra( "subject", topic_subject_txt.getText().toString() );
					voteIntent.putExtra( "votetype", "edit" );
					startActivityForResult( voteIntent, 2 );
				}else alert( getResourceValue( R.string.input_topic_title ) );
			}
		} );

		showImage_imgview = (ImageView)findViewById( R.id.publish_topic_showaddimage_imgview );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		ContentResolver resolver = getContentResolver();
		if ( requestCode == 0 )
		{
			if ( data != null )
			{
				try
				{
					Uri originalUri = data.getData();
					if ( originalUri != null )
					{
						String filePath = originalUri.getPath();
						// The suffix keeps its dot; a path with no dot keeps the previous suffix.
						if ( filePath.lastIndexOf( "." ) != -1 )
						{
							imgFileSuffix = filePath.substring( filePath.lastIndexOf( "." ), filePath.length() );
						}

						try
						{
							// The bytes are read from the content URI and then decoded; if either
							// call throws, the size message is shown, and a failed decode still
							// leaves the new bytes in mContent.
							mContent = ImageUtil.readInputStream( resolver.openInputStream( Uri.parse( originalUri.toString() ) ) );
							myBitmap = ImageUtil.byteToBitmap( mContent );
						}catch ( Exception e )
						{
							alert( getResourceValue( R.string.image_error_size ) );
						}
					}
				}catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}else if ( requestCode == 1 )
		{
			if ( data != null )
			{
				try
				{
					Bundle extras = data.getExtras();
					if ( extras != null )
					{
						// The camera gives a Bitmap under "data"; it is encoded as JPEG at quality
						// 100 so there are bytes to upload, and the suffix is left unchanged.
						myBitmap = (Bitmap)extras.get( "data" );
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						myBitmap.compress( Bitmap.CompressFormat.JPEG, 100, baos );
						mContent = baos.toByteArray();
					}
				}catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}else if ( requestCode == 2 )
		{
			if ( data != null )
			{
				// "voteid" defaults to 0 if missing; the add button is replaced by the edit
				// button.
				voteId = data.getIntExtra( "voteid", 0 );
				addVote_imgbtn.setVisibility( View.GONE );
				editVote_imgbtn.setVisibility( View.VISIBLE );
			}
		}else if ( requestCode == 3 )
		{
			// Re-reads the session id from the shared values.
			sid = getShareValue( "sid" );
		}

		// This check runs after every request code, so any return here while an image is held,
		// such as from the vote screen, uploads those bytes again.
		if ( mContent != null )
		{
			new Thread()
			{
				public void run()
				{
					try
					{
						JSONObject jo = new JSONObject();
						// The upload body is JSON with the Base64 image under "data" and the
						// suffix under "type".
						jo.put( "data", Base64.encodeToString( mContent, Base64.DEFAULT ) ); // 图片信息
						jo.put( "type", imgFileSuffix ); // 图片类型
						requestResult = HttpUtil.post( getResources().getString( R.string.getImageIdUrl ), jo.toString() );
						Message msg = handler.obtainMessage();
						handler.sendMessage( msg );
					}catch ( Exception e )
					{
						e.printStackTrace();
						// No reply: the handler closes the dialog and shows the failure text.
						requestResult = null;
						handler.sendMessage( handler.obtainMessage() );
					}
				}
			}.start();

			// The dialog is shown after the thread starts; handler dismisses it when the reply or
			// the failure message arrives.
			progressDialog.show();
		}

		// The preview is set on the UI thread while the upload runs.
		if ( myBitmap != null )
		{
			showImage_imgview.setImageBitmap( myBitmap );
			showImage_imgview.setVisibility( View.VISIBLE );
		}
	}

	// 上传到服务器
	private void toPublish()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					JSONObject data = new JSONObject();

					data.put( "subject", topic_subject_txt.getText().toString() );
					data.put( "content", topic_content_txt.getText().toString() );
					data.put( "imageid", imageId );
					data.put( "voteid", voteId );
					// The program id comes from the Intent that opened this screen, defaulting to
					// 0.
					data.put( "programid", getIntent().getIntExtra( "programid", 0 ) );
					data.put( "sid", sid );

					requestResult = HttpUtil.post( getResourceValue( R.string.getPublishTopicUrl ), data.toString() );

					Message msg = publishHandler.obtainMessage();
					publishHandler.sendMessage( msg );
				}catch ( Exception e )
				{
					// On failure only the vote items are cleared and the error logged;
					// publishHandler gets no message, so the screen stays open.
					clearVoteItems();
					e.printStackTrace();
				}
			}
		}.start();
	}

	//返回
	private void backTo()
	{
		initBtn();
		clearVoteItems();
		Intent bt = new Intent( PublishTopicActivity.this, TabMainActivity.class );
		bt.putExtra( "backmark", "publishback" );
		// Passes the last entry of TabMainActivity.tempIds as "id", so that list must not be empty
		// here.
		bt.putExtra( "id", TabMainActivity.tempIds.get(TabMainActivity.tempIds.size()-1));
		startActivity( bt );
		finish();
	}

	//初始化按钮
	private void initBtn()
	{
		delImage_imgbtn.setVisibility( View.GONE );
		addImage_imgbtn.setVisibility( View.VISIBLE );
		editVote_imgbtn.setVisibility( View.GONE );
		addVote_imgbtn.setVisibility( View.VISIBLE );
	}

	//清除选择项～～
	private void clearVoteItems()
	{
		// The static list is filled by PublishTopicAddVoteActivity and outlives this screen until
		// cleared.
		if ( PublishTopicAddVoteActivity.voteItems.size() > 0 )
			PublishTopicAddVoteActivity.voteItems.clear();
	}

	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean onKeyDown = false;
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			hideSoftKeyboard( topic_content_txt );
			// Back drops the draft, as cancel does, then closes this screen.
			clearVoteItems();
			// The superclass handles back, which by default finishes the activity.
			onKeyDown = super.onKeyDown( keyCode, event );
		}else
		{
			onKeyDown = super.onKeyDown( keyCode, event );
		}
		return onKeyDown;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The analytics agent is called on both resume and pause so each visible span of this
		// screen is recorded.
		MobclickAgent.onResume( this );
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause( this );
	}

	@Override
	protected void onDestroy()
	{
		// Takes this screen out of the activity pool it joined in onCreate.
		ActivityPoolControler.getInstance().removeActivity( this );
		super.onDestroy();
	}
}
