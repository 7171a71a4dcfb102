package org.renratro.commons.paucparser;

/**
 * These constants carry no explicit values. Anything that uses ordinal() or ordering depends on
 * declaration order, so add new constants at the end.
 */
public enum PaucSubCategory {
	//request Category
	Query,
	Response,
	QueryResponse,
	
	//Response category
	Request,
	ServerAction,

	//Notification category
	Notification,
	
	//All categories
	ActionResponse
}
