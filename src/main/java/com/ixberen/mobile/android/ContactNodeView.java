/*
 * A node view for contact entries whose selection box can be enabled or disabled from the email
 * and cellphone of the wrapped contact. All constructors only delegate to NodeView.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.util.AttributeSet;

import com.ixberen.mobile.android.data.ContactData;
import com.ixberen.mobile.android.data.Node;

/*
 *  Extensão da NodeView para prover funcionalidade de seleçao especial, baseada no conteúdo do nó
 * 
 */
public class ContactNodeView extends NodeView {

	public ContactNodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactNodeView(NavigatorInterface iNav, Node item,
			boolean selectionMode, NodeStyle nodeStyle) {
		super(iNav, item, selectionMode, nodeStyle);
	}

	public ContactNodeView(NavigatorInterface iNav, Node item,
			boolean selectionMode) {
		super(iNav, item, selectionMode);
	}

	public ContactNodeView(Context context) {
		super(context);
	}
	
	/**
	 * Always clears the selection first and casts node.node to ContactData, so the node must wrap
	 * contact data. For email, both null and empty count as missing. For cellphone, only null
	 * counts as missing.
	 */
	public void setCheckEnabled( boolean blockNoEmail, boolean blockNoPhone ){
		
		selectionBox.setSelected( false );
		
		ContactData contact = (ContactData) node.node;
		
		String email = contact.getEmail();
		if ( blockNoEmail ){
			if ( email == null || email.equals("") ){
				selectionBox.setEnabled( false );
			}
			else{
				selectionBox.setEnabled( true );
			}
		}
		
		String cellphone = contact.getCellphone();
		
		if ( blockNoPhone ){
		  if ( cellphone == null ){
			selectionBox.setEnabled( false );  
		  }
		  else{
			selectionBox.setEnabled( true );	  
		  }
			
		}
	}

	@Override
	public void setNode(Node node) {
		super.setNode(node);
	}
	

}
