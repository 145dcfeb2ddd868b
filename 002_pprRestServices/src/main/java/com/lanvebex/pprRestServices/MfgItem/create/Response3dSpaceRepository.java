/*
 * Keeps job records in the ResponseTable3dSpace table, opening a fresh connection from the
 * DataSource for every call. A job starts with addProcessingEntry, which inserts a row with the
 * processing status and returns its generated Id. addResponse or addExceptionResponse later set
 * that row's status and response text by Id, and the two getters read the response or status back.
 * Status strings come from ResponseStatus objects.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

public class Response3dSpaceRepository
{
	private final DataSource dataSource ;
	
	public Response3dSpaceRepository(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * Returns empty when no row is inserted, no key comes back, or a SQLException occurs; the
	 * exception is printed, not thrown.
	 */
	public Optional<Long> addProcessingEntry(){
		List<Long> IdList = new ArrayList<>();
		ResponseStatus resStatus = new Processing();
		try(Connection connection = dataSource.getConnection();){
			// The second argument 1 is the JDBC value of Statement.RETURN_GENERATED_KEYS, which
			// getGeneratedKeys needs to return the new Id.
			try(PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO ResponseTable3dSpace(status) VALUES(?)", 1)){
				
				preparedStatement.setString(1, resStatus.getStatus());
				int rowsInserted = preparedStatement.executeUpdate();
				
				if(rowsInserted > 0) {
					ResultSet rs = preparedStatement.getGeneratedKeys();
					while(rs.next()) {
						IdList.add(rs.getLong("Id"));
					}
				}
			}
		}catch (SQLException e){
			e.printStackTrace();
		}
		return JavaUtils.getFirstElementSafe(IdList);
	}
	
	/**
	 * Marks the row completed with the response text. A SQLException is printed and rethrown
	 * unchecked, while an unknown Id updates zero rows silently.
	 */
	public void addResponse(long processIdWithJobID, String resAddition) {
		ResponseStatus resStatus = new Completed();
		try {
			try(Connection connection = dataSource.getConnection();){
				try(PreparedStatement preparedStatement = connection.prepareStatement("UPDATE ResponseTable3dSpace SET Status=?, Response=? WHERE Id=?")){
					preparedStatement.setString(1, resStatus.getStatus());
					preparedStatement.setString(2, resAddition);
					preparedStatement.setLong(3, processIdWithJobID);
					int rowsUpdated = preparedStatement.executeUpdate();
					
					if(rowsUpdated > 0) {
						System.out.println("DH Updated with Response");
					}
				}
			}
		}catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Performs the same update with the exceptional status, but a SQLException is only printed, so
	 * the caller cannot tell that the update failed.
	 */
	public void addExceptionResponse(long processIdWithJobID, String resAddition) {
		ResponseStatus resStatus = new CompletedExceptionally();
		try(Connection connection = dataSource.getConnection();){
			try(PreparedStatement preparedStatement = connection.prepareStatement("UPDATE ResponseTable3dSpace SET Status=?, Response=? WHERE Id=?")){
				preparedStatement.setString(1, resStatus.getStatus());
				preparedStatement.setString(2, resAddition);
				preparedStatement.setLong(3, processIdWithJobID);
				int rowsUpdated = preparedStatement.executeUpdate();
				
				if(rowsUpdated > 0) {
					System.out.println("DH Updated with Response");
				}
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty when no row matches the Id or the query fails; if several rows match, the first is
	 * returned.
	 */
	public Optional<String> getResponseHavingId(long jobId){
		List<String> responseList = new ArrayList<>();
		try(Connection connection = dataSource.getConnection()){
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT Response FROM ResponseTable3dSpace WHERE Id = ?");
			preparedStatement.setLong(1, jobId);
			ResultSet rs = preparedStatement.executeQuery();
			while( rs.next()) {
				responseList.add(rs.getString("Response"));
			}
			preparedStatement.close();
		}catch (SQLException e){
			e.printStackTrace();
		}
		return JavaUtils.getFirstElementSafe(responseList); 
	}
	
	/**
	 * Returns the raw stored status string, which ResponseStatusFactory.parse can turn back into a
	 * ResponseStatus.
	 */
	public Optional<String> getStatusHavingId(long jobId){
		List<String> statusList = new ArrayList<>();
		try(Connection connection = dataSource.getConnection()){
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT Status FROM ResponseTable3dSpace WHERE Id = ?");
			preparedStatement.setLong(1, jobId);
			ResultSet rs = preparedStatement.executeQuery();
			while( rs.next()) {
				statusList.add(rs.getString("Status"));
			}
			preparedStatement.close();
		}catch (SQLException e){
			e.printStackTrace();
		}
		return JavaUtils.getFirstElementSafe(statusList);
	}
	
}
